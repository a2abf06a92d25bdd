/*
 * Models the ACK message: setValue fills it from a parsed header map, validate demands both
 * addresses, and toBytes writes it as CRLF-terminated text in UTF-8. setValue first runs the base
 * MSEQ check, so a missing or malformed MSEQ fails with 401 before any other header is read. A DST
 * or SRC that parses to null leaves the field null, which only surfaces later when validate or
 * toBytes runs.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.parser.IMessageParser;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class ACK extends AbstractAoiMessage implements IAoigwMessage {
	/**
	 * headerString writes this method name at the start of the request line.
	 */
	private AoiMethod messageType = AoiMethod.ACK;
	private String msgId;
	private int result;
	private int contentLength;
	
	private ClientNumber dst;
	private ClientNumber src;
	
	@Override
	public AoiMethod getType() {
		return this.messageType;
	}
	
	@Override
	public byte[] toBytes()throws AoiStatusException{
		this.validate();
		
		// Output order: request line, DST, SRC, MSEQ in hex, RESULT, MSGID only when set,
		// Content-Length, then an empty line ending the header.
		StringBuilder header = this.headerString();
		appendKeyValue(header, "DST", dst.toString());
		appendKeyValue(header, "SRC", src.toString());
		appendKeyValue(header, "MSEQ", getHexMseq());
		appendKeyValue(header, "RESULT", result);
		if (msgId!=null){
			appendKeyValue(header, "MSGID", msgId);
		}
		appendKeyValue(header, "Content-Length", contentLength);
		header.append(IAoiMessage.RN);
		return header.toString().getBytes(IMessageParser.charset);
	}

	@Override
	public void validate()throws AoiStatusException{
		// Runs before toBytes dereferences dst and src, so a missing address gives 401 instead of
		// a NullPointerException.
		if(dst == null || src == null)
			throw new AoiStatusException(StatusCode._401);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map headers)throws AoiMessageException, AoiStatusException{
		super.setValue(headers);

		String value = (String) headers.get("DST");
		if(value!=null){
			this.dst = ClientNumber.parseClientNumber(value);
		}
		
		value = (String) headers.get("SRC");
		if(value!=null){
			this.src = ClientNumber.parseClientNumber(value);
		}
		
		value = (String) headers.get("RESULT");
		if(value!=null){
			// A non-numeric RESULT or Content-Length gives 401.
			try {
				this.result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
		
		value = (String) headers.get("MSGID");
		if(value!=null){
			this.msgId = value;
		}
		
		value = (String) headers.get("Content-Length");
		if(value!=null){
			try {
				this.contentLength = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
	}

	@Override
	public ClientNumber getDst() {
		return dst;
	}

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}

	@Override
	public ClientNumber getSrc() {
		return src;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}

	@Override
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public ACK clone() {
		ACK ack = new ACK();
		ack.setContentLength(getContentLength());
		ack.setDst(getDst());
		ack.setSrc(getSrc());
		ack.setMSEQ(getMSEQ());
		ack.setMsgId(getMsgId());
		ack.setResult(getResult());
		return ack;
	}
	
}

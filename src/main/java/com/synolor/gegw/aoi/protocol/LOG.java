/*
 * Models the LOG message: a header with LogType, MSEQ and an optional Content-Length, followed by
 * raw content bytes. setValue reads the numbers from the headers but not the body, and toBytes
 * recomputes contentLength from content.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class LOG extends AbstractAoiMessage {
	private AoiMethod messageType = AoiMethod.LOG;
	protected int contentLength;
	protected byte[] content;
	private int logType = 1;
	
	public LOG(){}
	
	
	public int getLogType() {
		return logType;
	}


	public void setLogType(int logType) {
		this.logType = logType;
	}


	@Override
	public AoiMethod getType() {
		return this.messageType;
	}

	@Override
	public void validate()throws AoiStatusException {
		// logType starts at 1, so only an explicit 0 or an unset MSEQ fails.
		if (logType == 0 || getMSEQ()==0){
			throw new AoiStatusException(StatusCode._401);
		}
	}

	@Override
	public byte[] toBytes()throws AoiStatusException {
		this.validate();

		StringBuilder header = this.headerString();
		appendKeyValue(header, "LogType", logType);
		appendKeyValue(header, "MSEQ", getHexMseq());
		// Content-Length appears only when content is set; an empty array writes 0 and no body.
		if (content != null) {
			this.contentLength = content.length;
			appendKeyValue(header, "Content-Length", this.contentLength);
		} else {
			this.contentLength = 0;
		}
		header.append(IAoiMessage.RN);
		byte[] result = header.toString().getBytes();
		if (this.contentLength > 0) {
			// header, then content, then a trailing CRLF
			byte[] rs = new byte[result.length + this.contentLength + 2];
			System.arraycopy(result, 0, rs, 0, result.length);
			rs[rs.length-2] = 13;
			rs[rs.length-1] = 10;
			System.arraycopy(this.content, 0, rs, result.length, this.contentLength);
			result = rs;
		}
		return result;
	}


	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map headers)throws AoiMessageException, AoiStatusException {
		super.setValue(headers);
		String value = (String) headers.get("LogType");
		// A non-numeric LogType or Content-Length raises NumberFormatException from
		// Integer.parseInt.
		if(value!=null)
			this.logType = Integer.parseInt(value);
		
		value = (String) headers.get("Content-Length");
		if (value!=null){
			this.contentLength = Integer.parseInt(value);
		}
	}

	public int getContentLength() {
		return contentLength;
	}


	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}


	public byte[] getContent() {
		return content;
	}


	public void setContent(byte[] content) {
		this.content = content;
	}
	
}

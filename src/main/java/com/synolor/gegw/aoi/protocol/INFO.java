/*
 * Models the INFO message that reports a client's status: setValue reads DST, SRC and STATUS after
 * the base MSEQ check, and toBytes writes SRC, DST, MSEQ and STATUS, the last as a two-digit code.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class INFO extends AbstractAoiMessage implements IAoigwMessage {
	private AoiMethod messageType = AoiMethod.INFO;
	ClientNumber dst;
	ClientNumber src;
	InfoStatus status = null;
	
	public INFO(){}
	
	@Override
	public AoiMethod getType() {
		return this.messageType;
	}

	@Override
	public byte[] toBytes()throws AoiStatusException{
		this.validate();

		StringBuilder header = this.headerString();
		appendKeyValue(header, "SRC", src.toString());
		appendKeyValue(header, "DST", dst.toString());
		appendKeyValue(header, "MSEQ", getHexMseq());
		// InfoStatus.toString gives the code, so Online writes "STATUS: 01".
		appendKeyValue(header, "STATUS", status.toString());
		header.append(IAoiMessage.RN);
		return header.toString().getBytes();
	}

	@Override
	public void validate()throws AoiStatusException{
		// All four parts are needed, with an MSEQ of 0 counted as unset; a source of type APPID is
		// also refused with 401.
		if (dst == null  || src == null || getMSEQ()==0 || status==null)
			throw new AoiStatusException(StatusCode._401);
		
		if(src.getType()==ClientNumberType.APPID)
			throw new AoiStatusException(StatusCode._401);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map headers)throws AoiMessageException, AoiStatusException{
		super.setValue(headers);
		
		String value = (String) headers.get("DST");
		if (value!=null){
			// A value with no '=' or with an empty part parses to null, which validate later
			// rejects.
			this.dst = ClientNumber.parseClientNumber(value);
		}
				
		value = (String) headers.get("SRC");
		if (value!=null){
			this.src = ClientNumber.parseClientNumber(value);
		}
		
		value = (String) headers.get("STATUS");
		if (value!=null){
			// An unrecognised STATUS value, including "", is an error.
			this.status = InfoStatus.fromString(value);
			if (this.status == null)
				throw new AoiMessageException(this, StatusCode._401);
		}
		}

	@Override
	public ClientNumber getSrc() {
		return src;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}

	@Override
	public ClientNumber getDst() {
		return dst;
	}

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}
	
	public InfoStatus getStatus() {
		return status;
	}

	public void setStatus(InfoStatus infoStatus) {
		this.status = infoStatus;
	}

	/**
	 * INFO has no MSGID header, so this is always null.
	 */
	@Override
	public String getMsgId() {
		return null;
	}

}

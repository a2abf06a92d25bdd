/*
 * Base for the gateway responses: holds DST, SRC and a status code, writes a status line plus DST,
 * SRC and MSEQ headers, and maps itself back to the request method for an RSP. The status code
 * goes into the first line, so it must be set, through the RSP constructor or setStatusCode,
 * before toBytes runs.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiStatusException;

public abstract class  AbstractAoigwRSP extends AbstractAoiMessage implements IAoigwMessage{
	
	protected ClientNumber dst;
	protected ClientNumber src;
	protected StatusCode statusCode;
	
	public AbstractAoigwRSP(){
	
	}

	/**
	 * Takes MSEQ and the status from the RSP; dst and src stay null, so validate fails until both
	 * are set.
	 */
	public AbstractAoigwRSP(RSP rsp){
		this.setMSEQ(rsp.getMSEQ());
		this.statusCode = rsp.getStatusCode();
	}
	
	public String getPushVersion() {
		return this.version;
	}

	public void setPushVersion(String pushVersion) {
		this.version = pushVersion;
	}
	

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}

	@Override
	public ClientNumber getDst() {
		return dst;
	}	
	
	@Override
	public ClientNumber getSrc() {
		return src;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}

	/**
	 * These responses carry no MSGID.
	 */
	@Override
	public String getMsgId() {
		return null;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map headers) throws AoiStatusException{
		// Unlike the base setValue, a missing MSEQ is allowed here, and the value is not checked
		// for hex digits before HexUtil parses it.
		String value = (String) headers.get("MSEQ");
		if (value!=null){
			this.setMSEQ(value);
		}
		
		value = (String) headers.get("DST");
		if(value!=null){
			this.dst = ClientNumber.parseClientNumber(value);
		}
		
		value = (String) headers.get("SRC");
		if(value!=null){
			this.src = ClientNumber.parseClientNumber(value);
		}
	}

	@Override
	public byte[] toBytes()throws AoiStatusException {
		this.validate();
		
		StringBuilder header = this.headerString();
		appendKeyValue(header, "DST", dst.toString());
		appendKeyValue(header, "SRC", src.toString());
		appendKeyValue(header, "MSEQ", getHexMseq());
		header.append(IAoiMessage.RN);
		return header.toString().getBytes();
	}
	
	@Override
	public void validate()throws AoiStatusException{
		// toBytes writes both addresses, so either one missing fails.
		if(src==null||dst==null) throw new AoiStatusException(StatusCode._401);
	}
	
	@Override
	protected StringBuilder headerString() {
		StringBuilder builder = new StringBuilder(20);
		// Form: "<TYPE> <version> <status value> <status description>" then CRLF; the version
		// comes from the field, so setPushVersion changes it.
		builder.append(getType().toString()).append(" ").append(getPushVersion()).append(" ")
		.append(statusCode.value()).append(" ").append(statusCode.getDesc()).append(IAoiMessage.RN);
		return builder;
	}
	
	@Override
	public RSP toResponse() {
		RSP rsp = new RSP();
		// IRSP, PRSP and NRSP answer INFO, POST and NOTI, so the RSP names the request method;
		// other types pass through unchanged.
		if (this.getType()==AoiMethod.IRSP){
			rsp.setFromMethod(AoiMethod.INFO);
		}else if(this.getType()==AoiMethod.PRSP){
			rsp.setFromMethod(AoiMethod.POST);
		}else if(this.getType()==AoiMethod.NRSP){
			rsp.setFromMethod(AoiMethod.NOTI);
		}else{
			rsp.setFromMethod(this.getType());
		}
		rsp.setStatusCode(this.statusCode);
		rsp.setMSEQ(this.getMSEQ());
		return rsp;
	}
}

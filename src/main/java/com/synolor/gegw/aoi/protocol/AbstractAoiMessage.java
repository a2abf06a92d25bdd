/*
 * Shared base for AOI messages: keeps the version and the sequence number MSEQ, writes the request
 * line and "Key: value" header lines, and checks the MSEQ header that subclasses reach by calling
 * super.setValue. MSEQ is held as an int and converted to and from hex text by HexUtil. toResponse
 * turns a request into an RSP that carries the same method and MSEQ.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;
import unnamed.HexUtil;

public abstract class AbstractAoiMessage implements IAoiMessage {
	public static final String DEFAULT_VERSION = "AOP/1.0";
	protected String version = DEFAULT_VERSION;
	private int MSEQ = 0;

	@Override
	public int getMSEQ() {
		return MSEQ;
	}

	@Override
	public void setMSEQ(int mSEQ) {
		MSEQ = mSEQ;
	}

	public void setMSEQ(String mSEQ) {
		MSEQ = HexUtil.parseSeq(mSEQ);
	}

	public String getHexMseq() {
		return HexUtil.toHex(MSEQ);
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}
	

	protected StringBuilder headerString() {

		StringBuilder builder = new StringBuilder(20);
		// Writes "<METHOD> AOP/1.0" and CRLF, always with the constant DEFAULT_VERSION;
		// AbstractAoigwRSP overrides this to write the version field instead.
		builder.append(getType().toString()).append(" ").append(DEFAULT_VERSION).append(RN);
		return builder;
	}

	protected void appendKeyValue(StringBuilder builder, String key, String value) {
		builder.append(key).append(": ").append(value).append(RN);
	}

	protected void appendKeyValue(StringBuilder builder, String key, int value) {
		builder.append(key).append(": ").append(value).append(RN);
	}

	@Override
	public byte[] toBytes() throws AoiStatusException {
		this.validate();
		
		StringBuilder header = this.headerString();
		return header.toString().getBytes();
	}

	@Override
	public void setValue(@SuppressWarnings("rawtypes") Map headers)throws AoiMessageException, AoiStatusException {
		boolean isLeagal = false;
		String tmpstr = (String) headers.get("MSEQ");
		// MSEQ must be at most 8 hexadecimal digits
		if (tmpstr!=null){
			// Examples: "1A2b" passes; "12G" stops at G, byte 71; "123456789" is too long and
			// skips the scan. Any failure, and a missing MSEQ, throws 401.
			if (tmpstr.length()<=8) {
				byte bs[] = tmpstr.getBytes();
				isLeagal = true;
				for (byte b : bs) {
					if (!(b >= 48 && b <= 57 || b >= 65 && b <= 70 || b >= 97 && b <= 102)) {
						isLeagal = false;
						break;
					}
				}
			}
			if(isLeagal){
				this.setMSEQ(tmpstr);
			}else{
				throw new AoiMessageException(this, StatusCode._401);
			}
		}else{
			throw new AoiMessageException(this, StatusCode._401);
		}
	}


	@Override
	public RSP toResponse() {
		RSP rsp = new RSP();
		rsp.setFromMethod(this.getType());
		rsp.setMSEQ(this.getMSEQ());
		return rsp;
	}

	protected boolean booleanJudge(String value)throws AoiMessageException{
		// YES matches in any letter case but NO only in capitals, so "no" or null throws 401.
		if("YES".equalsIgnoreCase(value))
			return true;
		else if("NO".equals(value))
			return false;
		else
			throw new AoiMessageException(this, StatusCode._401);
	}
	
	private String getAddZero(String value,int length){
		if(value==null || value.length()>=length) return value;
		String rs ="";
		for(int i=0;i<length-value.length();i++){
			rs = "0" +rs;
		}
		return rs+value;
	}
}

/*
 * Models a response message whose fields are filled either by setters or from a parsed key map
 * through setValue, and toBytes turns them into a CRLF-delimited text frame. The frame opens with
 * a status line from headerString, built from fromMethod, the push version kept in the inherited
 * version field, and the status code with its description, followed by MSEQ. The optional body
 * keys are written only for status 200 and only when set, so a non-200 response carries just the
 * status line and MSEQ. setValue runs the parent's parsing first, then copies each known key and
 * leaves a field untouched when its key is absent.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class RSP extends AbstractAoiMessage implements IAoiRSPMessage {
	String token;
	String verUrl;
	String aoi;
	String number;
	String msgId;
	/**
	 * -1 marks the Status key as absent: toBytes omits it at this value, and setValue overwrites
	 * it only when the key arrives.
	 */
	int status = -1;
	String pass;
	/**
	 * Zero or less means no heartbeat key, because toBytes writes HB only when the value is
	 * positive.
	 */
	int hb;
	private String aogAddr;
	private String spinfo;
	/**
	 * Defaults to 200, so a newly built response carries the body fields unless the status is
	 * changed first.
	 */
	private StatusCode statusCode = StatusCode._200;
	private String reason;
	private AoiMethod messageType = AoiMethod.RSP;
	/**
	 * Must be set before toBytes, because headerString calls toString on it and a null here throws
	 * NullPointerException.
	 */
	private AoiMethod fromMethod;

	@Override
	public AoiMethod getType() {
		return messageType;
	}

	public String getSpinfo() {
		return spinfo;
	}

	public void setSpinfo(String spinfo) {
		this.spinfo = spinfo;
	}

	public String getPushVersion() {
		return version;
	}

	/**
	 * Push Version for Response Message
	 * 
	 * @param version
	 *            version written into the response header
	 */
	public void setPushVersion(String version) {
		this.version = version;
	}

	@Override
	public StatusCode getStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public AoiMethod getFromMethod() {
		return fromMethod;
	}

	public void setFromMethod(AoiMethod fromMethod) {
		this.fromMethod = fromMethod;
	}

	@Override
	protected StringBuilder headerString() {
		// For example, status _404 ends the line with "404 AOPMSEQ Repeat" and CRLF, after the
		// from-method text joined directly to "RSP " and the push version.
		return new StringBuilder(20).append(getFromMethod().toString())
				.append("RSP ").append(getPushVersion()).append(" ")
				.append(statusCode.value()).append(" ")
				.append(statusCode.getDesc()).append("\r\n");
	}

	@Override
	public byte[] toBytes() {
		StringBuilder builder = headerString();
		appendKeyValue(builder, "MSEQ", getHexMseq());
		if (statusCode == StatusCode._200) {
			if (token != null) {
				appendKeyValue(builder, "TOKEN", token);
			}
			if (verUrl != null) {
				appendKeyValue(builder, "VERURL", verUrl);
			}
			if (aoi != null) {
				appendKeyValue(builder, "AOI", aoi);
			}
			if (msgId != null) {
				appendKeyValue(builder, "MSGID", msgId);
			}
			if (status != -1) {
				appendKeyValue(builder, "Status", status);
			}
			if (number != null) {
				appendKeyValue(builder, "NUMBER", number);
			}
			if (pass != null) {
				appendKeyValue(builder, "PASS", pass);
			}
			if (hb > 0) {
				appendKeyValue(builder, "HB", hb);
			}
			if (spinfo != null) {
				appendKeyValue(builder, "SPINFO", spinfo);
			}
			if (aogAddr != null) {
				appendKeyValue(builder, "AOGADDR", aogAddr);
			}
		}
		// The extra CRLF leaves an empty line that closes the key block; getBytes uses the
		// platform default charset.
		return builder.append("\r\n").toString().getBytes();
	}

	@Override
	public void validate() {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map map) throws AoiMessageException, AoiStatusException {
		super.setValue(map);
		String value;

		value = (String) map.get("TOKEN");
		if (value != null) {
			token = value;
		}
		value = (String) map.get("VERURL");
		if (value != null) {
			verUrl = value;
		}
		value = (String) map.get("AOI");
		if (value != null) {
			aoi = value;
		}
		value = (String) map.get("MSGID");
		if (value != null) {
			msgId = value;
		}
		value = (String) map.get("Status");
		if (value != null) {
			// Integer.parseInt throws NumberFormatException on non-numeric text, and that
			// exception is not among those declared here.
			status = Integer.parseInt(value);
		}
		value = (String) map.get("NUMBER");
		if (value != null) {
			number = value;
		}
		value = (String) map.get("PASS");
		if (value != null) {
			pass = value;
		}
		value = (String) map.get("HB");
		if (value != null) {
			hb = Integer.parseInt(value);
		}
		value = (String) map.get("SPINFO");
		if (value != null) {
			spinfo = value;
		}
		value = (String) map.get("AOGADDR");
		if (value != null) {
			aogAddr = value;
		}
	}

	@Override
	public RSP toResponse() {
		// A response has no reply of its own, so this always throws.
		throw new IllegalStateException();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVerUrl() {
		return verUrl;
	}

	public void setVerUrl(String verurl) {
		this.verUrl = verurl;
	}

	public String getAoi() {
		return aoi;
	}

	public void setAoi(String aoi) {
		this.aoi = aoi;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public int getHb() {
		return hb;
	}

	public void setHb(int hb) {
		this.hb = hb;
	}

	public String getAogAddr() {
		return aogAddr;
	}

	public void setAogAddr(String aogaddr) {
		this.aogAddr = aogaddr;
	}

}

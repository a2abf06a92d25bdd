/*
 * Models a STAT message that carries source and destination client numbers, the source SP, an
 * optional message id and a wakeup flag. setValue fills the fields from a parsed key map, and
 * toBytes checks them with validate before it writes the header, the keys and a closing empty
 * line. The source SP goes out with an SPID= prefix that setValue strips again on the way in.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class STAT extends AbstractAoiMessage {
	ClientNumber src;
	String srcSp;
	ClientNumber dst;
	String msgId;
	boolean wakeup;
	private AoiMethod messageType = AoiMethod.STAT;

	@Override
	public AoiMethod getType() {
		return messageType;
	}

	@Override
	public byte[] toBytes() throws AoiStatusException {
		validate();
		StringBuilder builder = headerString();
		appendKeyValue(builder, "SRC", src.toString());
		appendKeyValue(builder, "SrcSP", "SPID=" + this.srcSp);
		appendKeyValue(builder, "DST", dst.toString());
		appendKeyValue(builder, "MSEQ", getHexMseq());
		if (msgId != null) {
			appendKeyValue(builder, "MSGID", msgId);
		}
		appendKeyValue(builder, "WAKEUP", (wakeup ? "YES" : "NO"));
		return builder.append("\r\n").toString().getBytes();
	}

	@Override
	public void validate() throws AoiStatusException {
		// The type rule below runs only after these null checks, so it never dereferences a
		// missing number.
		if ((src == null) || (getMSEQ() == 0) || (srcSp == null)
				|| (dst == null)) {
			throw new AoiStatusException(StatusCode._401);
		}
		// The source must be of type APPID, and the destination may be neither LID nor APPID;
		// breaking either rule gives 405.
		if (dst.getType() == ClientNumberType.LID
				|| dst.getType() == ClientNumberType.APPID
				|| src.getType() != ClientNumberType.APPID) {
			throw new AoiStatusException(StatusCode._405);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map map) throws AoiMessageException, AoiStatusException {
		super.setValue(map);
		try {
			String value;
			value = (String) map.get("SRC");
			if (value != null) {
				src = ClientNumber.parseClientNumber(value);
			}
			value = (String) map.get("DST");
			if (value != null) {
				dst = ClientNumber.parseClientNumber(value);
			}
			value = (String) map.get("WAKEUP");
			if (value != null) {
				wakeup = booleanJudge(value);
			}
		} catch (AoiStatusException ex) {
			// A client-number parse failure keeps its status code but is rethrown as an
			// AoiMessageException bound to this message.
			throw new AoiMessageException(this, ex.getStatusCode());
		}
		String value = (String) map.get("SrcSP");
		if (value != null) {
			// source sp may carry a "SPID=" prefix
			if (value.indexOf("=") > 0) {
				// For example, SPID=123 becomes 123 and ABC=1 is rejected with 401, while =5 is
				// kept whole because indexOf returns 0 and fails the greater-than-zero test.
				if (!value.startsWith("SPID=")) {
					throw new AoiMessageException(this, StatusCode._401);
				}
				value = value.substring(value.lastIndexOf("=") + 1);
			}
			srcSp = value;
		}
		value = (String) map.get("MSGID");
		if (value != null) {
			msgId = value;
		}
	}

	public ClientNumber getSrc() {
		return src;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}

	public String getSrcSp() {
		return srcSp;
	}

	public void setSrcSp(String srcSp) {
		this.srcSp = srcSp;
	}

	public ClientNumber getDst() {
		return dst;
	}

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean isWakeup() {
		return wakeup;
	}

	public void setWakeup(boolean wakeup) {
		this.wakeup = wakeup;
	}

}

/*
 * Parses a text protocol message into an IAoiMessage. The first non-blank line holds the method
 * and the AOP version, plus a status code and reason for responses; each later non-blank line is a
 * Name: value header. parseHeader splits the lines, and parseLineOne checks the start line through
 * parseMethod, which creates the class for the method that parseM resolves. The headers then reach
 * the message through setValue. Malformed input raises AoiStatusException before a message object
 * exists and AoiMessageException, carrying that object, afterwards.
 */
package com.synolor.gegw.aoi.parser;

import com.synolor.gegw.aoi.protocol.ACK;
import com.synolor.gegw.aoi.protocol.ACT;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.AoigwInfoRSP;
import com.synolor.gegw.aoi.protocol.AoigwNotiRSP;
import com.synolor.gegw.aoi.protocol.AoigwPostRSP;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.IAoiRSPMessage;
import com.synolor.gegw.aoi.protocol.INFO;
import com.synolor.gegw.aoi.protocol.LOG;
import com.synolor.gegw.aoi.protocol.NOTI;
import com.synolor.gegw.aoi.protocol.PASS;
import com.synolor.gegw.aoi.protocol.POST;
import com.synolor.gegw.aoi.protocol.PSTA;
import com.synolor.gegw.aoi.protocol.QAOG;
import com.synolor.gegw.aoi.protocol.QNUM;
import com.synolor.gegw.aoi.protocol.QSP;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.STAT;
import com.synolor.gegw.aoi.protocol.StatusCode;

import java.util.HashMap;
import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * 报文解析
 * 
 */
public class HeaderParser {

	public static IAoiMessage parseHeader(byte[] content) throws AoiMessageException, AoiStatusException {
		// The bytes are decoded with IMessageParser.charset before parsing.
		return parseHeader(new String(content, IMessageParser.charset));
	}

	public static IAoiMessage parseHeader(String content) throws AoiMessageException, AoiStatusException {
		if (content == null) {
			throw new AoiStatusException(StatusCode._402);
		}
		String[] lines = content.split("\n");
		// Text with no newline at all is rejected with 402.
		if (lines.length <= 1) {
			throw new AoiStatusException(StatusCode._402);
		}
		// index ends one past the first non-blank line. If every line is blank it stays at
		// lines.length, so the blank last line is parsed as the start line and parseLineOne
		// rejects it with 401.
		int index = lines.length;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() != 0) {
				index = i + 1;
				break;
			}
		}
		IAoiMessage message = parseLineOne(lines[index - 1].trim());
		Map<String, String> headersMap = new HashMap<String, String>();
		for (int i = index; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() > 0) {
				// Each header must split on colon-space into exactly two parts, so a value that
				// itself contains colon-space is rejected with 401; a repeated name keeps the last
				// value.
				String[] arr = line.split(": ");
				if (arr == null || arr.length != 2) {
					throw new AoiMessageException(message, StatusCode._401);
				}
				headersMap.put(arr[0], arr[1].trim());
			}
		}
		message.setValue(headersMap);
		return message;
	}

	/**
	 * 解析报文的第一行 交易方法 Push-Version 状态码 Reason
	 */
	static IAoiMessage parseLineOne(String lineOne) throws AoiMessageException, AoiStatusException {
		// Tokens are split on single spaces, and at least a method and a version are required.
		String[] arr = lineOne.split(" ");
		if (arr.length <= 1) {
			throw new AoiStatusException(StatusCode._401);
		}
		arr[0] = arr[0].toUpperCase();
		IAoiMessage message = parseMethod(arr[0]);

		// The version must start with AOP/, be at least 7 characters and continue with
		// dot-separated digits, as in AOP/1.0. A wrong prefix gives 405; a short or non-numeric
		// version gives 403.
		if (arr[1] == null || !arr[1].startsWith("AOP/")) {
			throw new AoiMessageException(message, StatusCode._405);
		}
		if (arr[1].length() < 7) {
			throw new AoiMessageException(message, StatusCode._403);
		}
		if (!isNumeric(arr[1].substring(4))) {
			throw new AoiMessageException(message, StatusCode._403);
		}
		if (message.getType() == AoiMethod.RSP) {
			if (arr.length < 3) {
				throw new AoiMessageException(message, StatusCode._401);
			}
			// The originating method is the name minus its last three letters, so ACTRSP gives ACT
			// and REGISTERRSP gives REG.
			AoiMethod fromMethod = parseM(arr[0].substring(0, arr[0].length() - 3));
			((RSP) message).setFromMethod(fromMethod);
			((RSP) message).setPushVersion(arr[1]);
			// The third token becomes the constant _ plus the token, so 200 gives StatusCode._200,
			// and an unknown code gives 401. Because tokens are split on spaces, only the fourth
			// word is kept as the reason.
			try {
				((RSP) message).setStatusCode(StatusCode.valueOf("_" + arr[2]));
			} catch (IllegalArgumentException e) {
				throw new AoiMessageException(message, StatusCode._401);

			}
			if (arr.length > 3) {
				((RSP) message).setReason(arr[3]);
			}
		} else {
			if (message instanceof IAoiRSPMessage) {
				if (arr.length < 3) {
					throw new AoiMessageException(message, StatusCode._401);
				}
				try {
					((IAoiRSPMessage) message).setStatusCode(StatusCode.valueOf("_" + arr[2]));
				} catch (IllegalArgumentException e) {
					throw new AoiMessageException(message, StatusCode._401);
				}
			} else {
				message.setVersion(arr[1]);
			}
		}
		return message;
	}

	/**
	 * Names of at most four characters are looked up directly as AoiMethod constants. Longer names
	 * ending in RSP are responses, and a fixed set of long names maps to short methods. Anything
	 * else gives 405.
	 */
	static AoiMethod parseM(String m) throws AoiStatusException {
		AoiMethod method;
		if (m.length() <= 4) {
			try {
				method = AoiMethod.valueOf(m);
			} catch (Exception e) {
				throw new AoiStatusException(StatusCode._405);
			}
		} else if (m.endsWith("RSP")) {
			method = AoiMethod.RSP;
		} else if ("REGISTER".equals(m)) {
			method = AoiMethod.REG;
		} else if ("ACTIVATE".equals(m)) {
			method = AoiMethod.ACT;
		} else if ("QUERYNUM".equals(m)) {
			method = AoiMethod.QNUM;
		} else if ("NOTIFY".equals(m)) {
			method = AoiMethod.NOTI;
		} else if ("STATE".equals(m)) {
			method = AoiMethod.STAT;
		} else if ("INFORM".equals(m)) {
			method = AoiMethod.INFO;
		} else if ("BYE".equals(m)) {
			method = AoiMethod.BYE;
		} else if ("PUSHSTATE".equals(m)) {
			method = AoiMethod.PSTA;
		} else if ("POST".equals(m)) {
			method = AoiMethod.POST;
		} else if ("ACKNOWLEDGEMENT".equals(m)) {
			method = AoiMethod.ACK;
		} else if ("UNKNOWN".equals(m)) {
			method = AoiMethod.UNKNOWN;
		} else {
			throw new AoiStatusException(StatusCode._405);
		}
		return method;
	}

	/**
	 * 解析交易方法
	 */
	static IAoiMessage parseMethod(String m) throws AoiStatusException {
		// A resolved method with no case here, such as UNKNOWN, still ends in 405.
		AoiMethod method = parseM(m);
		IAoiMessage message = null;
		switch (method) {
		case REG:
			message = new REG();
			break;
		case ACT:
			message = new ACT();
			break;
		case QNUM:
			message = new QNUM();
			break;
		case NOTI:
			message = new NOTI();
			break;
		case POST:
			message = new POST();
			break;
		case STAT:
			message = new STAT();
			break;
		case INFO:
			message = new INFO();
			break;
		case BYE:
			message = new BYE();
			break;
		case PSTA:
			message = new PSTA();
			break;
		case RSP:
			message = new RSP();
			break;
		case ACK:
			message = new ACK();
			break;
		case PASS:
			message = new PASS();
			break;
		case LOG:
			message = new LOG();
			break;
		case QSP:
			message = new QSP();
			break;
		case QAOG:
			message = new QAOG();
			break;
		case IRSP:
			message = new AoigwInfoRSP();
			break;
		case PRSP:
			message = new AoigwPostRSP();
			break;
		case NRSP:
			message = new AoigwNotiRSP();
			break;
		default:
			throw new AoiStatusException(StatusCode._405);
		}
		return message;
	}

	/**
	 * 验证Push-Version的联网版本号
	 */
	public static boolean isNumeric(String str) {
		// Example: 1.0 is accepted and 1.a is not.
		String[] arr = str.split("\\.");
		for (String s : arr) {
			if (!s.matches("\\d+")) {
				return false;
			}
		}
		return true;
	}

}

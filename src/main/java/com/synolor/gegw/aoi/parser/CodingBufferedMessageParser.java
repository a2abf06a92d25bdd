package com.synolor.gegw.aoi.parser;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.StatusCode;

import java.io.ByteArrayOutputStream;

import unnamed.AoeUtil;
import unnamed.AoiStatusException;
import unnamed.HexUtil;

/**
 * Turns a text message into the binary frame that DecodingBufferedMessageParser reads: 3 version
 * bytes, the command type, then per type a user block (REG: 1, sub type, length, LID), a result
 * block (responses: 3, length, "code desc"), the MSEQ block (2, four bytes) and a content block
 * (4, length, bytes). The content is the message less its first line and the headers the frame
 * carries itself (MSEQ; ID and TYPE for REG), DES-encrypted with the passkey.
 */
public class CodingBufferedMessageParser {
	private static final byte[] VERSION = { 1, 0, 0 };

	public static byte[] coding(byte[] message, byte[] desKey, String lid) throws AoiStatusException {
		// With no blank line, the whole message is header and the body is empty.
		int bodyStart = message.length;
		for (int i = 0; i + 1 < message.length; i++) {
			if (message[i] == '\n' && message[i + 1] == '\n') {
				bodyStart = i + 2;
				break;
			} else if (message[i] == '\n' && i + 2 < message.length && message[i + 1] == '\r' && message[i + 2] == '\n') {
				bodyStart = i + 3;
				break;
			}
		}
		String[] lines = new String(message, 0, bodyStart).trim().split("\n");
		String[] lineOne = lines[0].trim().split(" ");
		// A first word longer than four letters that ends in RSP marks a response. "REGRSP" gives
		// method REG and type 2.
		boolean rsp = lineOne[0].length() > 4 && lineOne[0].endsWith("RSP");
		AoiMethod method = HeaderParser.parseM(rsp ? lineOne[0].substring(0, lineOne[0].length() - 3) : lineOne[0]);
		int type;
		switch (method) {
		case REG: type = 1; break;
		case ACT: type = 3; break;
		case NOTI: type = 5; break;
		case POST: type = 7; break;
		case BYE: type = 9; break;
		case PSTA: type = 11; break;
		case LOG: type = 13; break;
		default: throw new AoiStatusException(StatusCode._405);
		}
		if (rsp) {
			// A response's type is its request's type plus one, so responses are always even.
			type++;
		}

		int mseq = 0;
		byte userSubType = 1;
		StringBuilder headers = new StringBuilder();
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i].trim();
			// Only "Name: value" lines count. Lines with no separator or an empty name are
			// dropped.
			int pos = line.indexOf(": ");
			if (pos <= 0) {
				continue;
			}
			String name = line.substring(0, pos);
			String value = line.substring(pos + 2);
			if ("MSEQ".equals(name)) {
				mseq = HexUtil.parseSeq(value);
			} else if (type == 1 && "TYPE".equals(name)) {
				// A TYPE ending in 1 gives sub type 0; any other value gives 1.
				userSubType = (byte) (value.endsWith("1") ? 0 : 1);
			} else if (!(type == 1 && "ID".equals(name))) {
				// Headers the frame does not carry itself go into the content, each ended by CRLF.
				headers.append(line).append("\r\n");
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(VERSION, 0, VERSION.length);
		out.write(type);
		if (type == 1) {
			byte[] user = lid.getBytes();
			out.write(1);
			out.write(userSubType);
			// The user block has no type byte of its own. The bytes 1 and the sub type are written
			// before it.
			writeBlock(out, -1, user);
		} else if (rsp) {
			StringBuilder result = new StringBuilder();
			// The result block holds the status line's words from the third on, joined by single
			// spaces. A four-word line sends its last two words.
			for (int i = 2; i < lineOne.length; i++) {
				result.append(i > 2 ? " " : "").append(lineOne[i]);
			}
			writeBlock(out, 3, result.toString().getBytes());
		}
		out.write(2);
		// MSEQ is written big-endian. write keeps only the low 8 bits of each shift, so 0x01020304
		// gives 01 02 03 04.
		out.write(mseq >>> 24);
		out.write(mseq >>> 16);
		out.write(mseq >>> 8);
		out.write(mseq);
		// Only REG, REGRSP, NOTI, POST, PSTA and LOG get a content block. The other types end
		// after MSEQ.
		if (type == 1 || type == 2 || type == 5 || type == 7 || type == 11 || type == 13) {
			byte[] content = new byte[0];
			// With no kept headers and no body, the content block is written empty, with length 0,
			// and is not encrypted.
			if (headers.length() > 0 || bodyStart < message.length) {
				// The empty CRLF line separates the kept headers from the body.
				byte[] head = headers.append("\r\n").toString().getBytes();
				content = new byte[head.length + message.length - bodyStart];
				System.arraycopy(head, 0, content, 0, head.length);
				System.arraycopy(message, bodyStart, content, head.length, message.length - bodyStart);
				// With a null key, the content is sent unencrypted.
				if (desKey != null) {
					content = AoeUtil.desEncrypt(content, desKey);
				}
			}
			writeBlock(out, 4, content);
		}
		return out.toByteArray();
	}

	/**
	 * Writes the block's type byte (none when -1), a two-byte length and the bytes.
	 */
	private static void writeBlock(ByteArrayOutputStream out, int blockType, byte[] bytes) {
		if (blockType != -1) {
			out.write(blockType);
		}
		// The length takes two bytes, high byte first: 300 bytes give 0x01 0x2C. A block can state
		// at most 65535 bytes.
		out.write(bytes.length >>> 8);
		out.write(bytes.length);
		out.write(bytes, 0, bytes.length);
	}
}

package com.synolor.gegw.aoi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Hex and gzip helpers for message bytes.
 */
public final class ByteUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * "0A1b" gives {0x0A, 0x1B}; null gives null (no key).
	 */
	public static byte[] hexstrTobytes(String hex) {
		if (hex == null) {
			return null;
		}
		// An odd length drops the last character: "ABC" gives {0xAB}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Integer.parseInt throws NumberFormatException on a character that is not hex.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexstr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift keeps sign extension out, so 0xF0 gives "F0" and the index
			// never goes negative.
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Inflates a gzip body; bytes that are not gzip are returned as they are.
	 */
	public static byte[] unGZip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// Input that is not gzip makes GZIPInputStream throw an IOException, and the input is
			// returned unchanged. Output from a stream cut short is dropped the same way.
			return data;
		}
	}
}

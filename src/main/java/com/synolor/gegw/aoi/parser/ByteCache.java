package com.synolor.gegw.aoi.parser;

/**
 * Growable byte buffer that received bytes are appended to and whole messages are cut from.
 */
public class ByteCache {
	private byte[] data = new byte[1024];
	private int length = 0;

	public void append(byte[] b) {
		if (length + b.length > data.length) {
			// Doubles the buffer, or grows it to exactly the needed size when doubling is not
			// enough. Example: 1000 bytes held plus 3000 appended gives a 4000-byte buffer.
			byte[] grown = new byte[Math.max(data.length * 2, length + b.length)];
			System.arraycopy(data, 0, grown, 0, length);
			data = grown;
		}
		System.arraycopy(b, 0, data, length, b.length);
		length += b.length;
	}

	public int length() {
		return length;
	}

	public byte byteAt(int position) {
		return data[position];
	}

	/**
	 * Removes the bytes from start to end (exclusive) and returns them.
	 */
	public byte[] delete(int start, int end) {
		byte[] removed = new byte[end - start];
		System.arraycopy(data, start, removed, 0, removed.length);
		// Shifts the tail down, so the data always starts at index 0.
		System.arraycopy(data, end, data, start, length - end);
		length -= removed.length;
		return removed;
	}
}

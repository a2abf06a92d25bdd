package com.synolor.gegw.aoi.parser;

import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.LOG;
import com.synolor.gegw.aoi.protocol.NotiPostBase;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * Cuts text messages out of the received bytes: a header ended by a blank line, then, for POST,
 * NOTI and LOG, a body of Content-Length bytes. The CRLF written after a body is skipped.
 */
public class ByteBufferedMessageParser implements IMessageParser {
	private ByteCache cache = new ByteCache();
	/**
	 * A message whose header is read and whose body has not fully arrived yet.
	 */
	private IAoiMessage pending = null;

	public void appendBytes(byte[] b) {
		cache.append(b);
	}

	@Override
	public IAoiMessage parseHeader(byte[] message) throws AoiMessageException, AoiStatusException {
		return HeaderParser.parseHeader(new String(message, charset));
	}

	@Override
	public IAoiMessage getMessage() throws AoiMessageException, AoiStatusException {
		// Leading CR and LF are dropped before a header is looked for. This includes the CRLF
		// after the previous body.
		if (pending == null) {
			int start = 0;
			while (start < cache.length() && (cache.byteAt(start) == '\r' || cache.byteAt(start) == '\n')) {
				start++;
			}
			cache.delete(0, start);
			int end = headerEnd();
			// The header is not complete yet, so the call waits for more bytes. Only the leading
			// line breaks have been removed.
			if (end == -1) {
				return null;
			}
			// The header and its blank line leave the cache. pending keeps the header across calls
			// until its body has arrived.
			pending = parseHeader(cache.delete(0, end));
		}
		int length = 0;
		// Only POST/NOTI and LOG carry a body. Any other message has length 0 and is returned at
		// once.
		if (pending instanceof NotiPostBase) {
			length = ((NotiPostBase) pending).getContentLength();
		} else if (pending instanceof LOG) {
			length = ((LOG) pending).getContentLength();
		}
		// The body is incomplete, so pending stays set and the next call skips header parsing.
		if (cache.length() < length) {
			return null;
		}
		IAoiMessage message = pending;
		pending = null;
		if (length > 0) {
			byte[] content = cache.delete(0, length);
			if (message instanceof NotiPostBase) {
				((NotiPostBase) message).setContent(content);
			} else {
				((LOG) message).setContent(content);
			}
		}
		return message;
	}

	/**
	 * Position just after the blank line ("\n\n" or "\n\r\n") that ends the header, or -1.
	 */
	private int headerEnd() {
		// i + 1 < length keeps the lookahead inside the cache. A trailing "\n" or "\n\r" waits for
		// more bytes.
		for (int i = 0; i + 1 < cache.length(); i++) {
			if (cache.byteAt(i) == '\n') {
				if (cache.byteAt(i + 1) == '\n') {
					return i + 2;
				}
				if (i + 2 < cache.length() && cache.byteAt(i + 1) == '\r' && cache.byteAt(i + 2) == '\n') {
					return i + 3;
				}
			}
		}
		return -1;
	}
}

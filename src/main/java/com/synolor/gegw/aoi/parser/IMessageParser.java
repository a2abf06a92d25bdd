/*
 * Contract for turning raw message bytes into AOI messages: parseHeader builds one from header
 * bytes and getMessage returns one, both failing through the AOI exceptions, with UTF-8 as the
 * shared charset.
 */
package com.synolor.gegw.aoi.parser;

import com.synolor.gegw.aoi.protocol.IAoiMessage;

import java.nio.charset.Charset;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public interface IMessageParser {
	static final Charset charset = Charset.forName("UTF-8");
	
	IAoiMessage parseHeader(byte[] message)throws AoiMessageException, AoiStatusException;
	IAoiMessage getMessage() throws AoiMessageException, AoiStatusException;
}

/*
 * Common contract for AOI messages: setValue fills a message from parsed headers, validate checks
 * it, toBytes serialises it with CRLF line ends, and toResponse builds the matching RSP.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public interface IAoiMessage{
	static final String RN = "\r\n";
	static final String LineEnd = "\r\n";
	static final String R = "\r";
	
	AoiMethod getType();

	byte[] toBytes() throws AoiStatusException;
	
	/** 
	 * Check the message's status
	 * 
	 * @throws AoiStatusException if the message is not valid
	 */
	void validate() throws AoiStatusException;
	
	void setValue(@SuppressWarnings("rawtypes") Map headers)throws AoiMessageException, AoiStatusException;
	
	int getMSEQ();
	void setMSEQ(int mSEQ);
	
	String getVersion();
	void setVersion(String version);
	
	RSP toResponse();
}

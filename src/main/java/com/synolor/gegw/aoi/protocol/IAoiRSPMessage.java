package com.synolor.gegw.aoi.protocol;

/**
 * A response message, whose status line carries a status code.
 */
public interface IAoiRSPMessage extends IAoiMessage {
	/**
	 * The code on the response's status line, such as 200.
	 */
	StatusCode getStatusCode();

	void setStatusCode(StatusCode statusCode);
}

package com.synolor.gegw.aoi.protocol;

/**
 * A message routed by the gateway between a source and a destination client number.
 */
public interface IAoigwMessage extends IAoiMessage {
	/**
	 * Where the gateway delivers the message. getSrc gives where it came from.
	 */
	ClientNumber getDst();

	ClientNumber getSrc();

	String getMsgId();
}

package com.synolor.gegw.aoi.protocol;

/**
 * Gateway response of type PRSP.
 */
public class AoigwPostRSP extends AbstractAoigwRSP implements IAoiRSPMessage {

	@Override
	public AoiMethod getType() {
		// The type is fixed by the class, not read from the message.
		return AoiMethod.PRSP;
	}
}

/*
 * Builds the BYE message, request line and hex MSEQ only. toBytes refuses an MSEQ still at its
 * default 0 with 402, while validate checks nothing.
 */
package com.synolor.gegw.aoi.protocol;

import unnamed.AoiStatusException;

public class BYE extends AbstractAoiMessage {

	private AoiMethod messageType = AoiMethod.BYE;
	
	public BYE(){}
	
	@Override
	public AoiMethod getType() {
		return this.messageType;
	}
	
	@Override
	public byte[] toBytes()throws AoiStatusException{
		StringBuilder header = this.headerString();
		if(this.getMSEQ()==0) throw new AoiStatusException(StatusCode._402);
		appendKeyValue(header, "MSEQ", getHexMseq());
		header.append(IAoiMessage.RN);
		return header.toString().getBytes();
	}

	@Override
	public void validate() {
	}

}

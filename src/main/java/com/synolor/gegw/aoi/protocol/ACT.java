/*
 * Builds the ACT message from only the request line and a hex MSEQ header; validate accepts every
 * state, so toBytes never throws.
 */
package com.synolor.gegw.aoi.protocol;

public class ACT extends AbstractAoiMessage {

	private AoiMethod messageType = AoiMethod.ACT;
	
	public ACT(){}
	
	public ACT(int MSEQ){
		this.setMSEQ(MSEQ);
	}
	
	
	@Override
	public AoiMethod getType() {
		return this.messageType;
	}
	
	@Override
	public byte[] toBytes(){
		
		StringBuilder header = this.headerString();
		appendKeyValue(header, "MSEQ", getHexMseq());
		header.append(IAoiMessage.RN);
		return header.toString().getBytes();
	}

	@Override
	public void validate() {
	}

}

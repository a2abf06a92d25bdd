/*
 * QNUM query message with an ID, an LID and an optional IMSI. toBytes validates that ID, a
 * non-zero MSEQ and LID are set, then writes ID, MSEQ, LID and the IMSI if present. setValue
 * copies whichever of those headers the map holds into the fields and leaves the others unchanged.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * QNUM message
 * 
 *
 */

public class QNUM extends AbstractAoiMessage
{
	private AoiMethod messageType = AoiMethod.QNUM;
	private String aoiId;
	private String lid;
	private String imsi;
	
	public QNUM()
	{
	}
	
	/**
	 * This constructor leaves LID and MSEQ unset, so setLid and setMSEQ must be called before
	 * toBytes, or validate throws status 401.
	 */
	public QNUM(String aoiId, String imsi)
	{
		this.aoiId = aoiId;
		this.imsi = imsi;
	}

	public AoiMethod getType()
	{
		return messageType;
	}
	
	public String getAoiId()
	{
		return aoiId;
	}
	
	public void setAoiId(String aoiId)
	{
		this.aoiId = aoiId;
	}
	
	public String getImsi()
	{
		return imsi;
	}
	
	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	} 

	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		appendKeyValue(sb, "ID", aoiId);
		appendKeyValue(sb, "MSEQ", getHexMseq());		
		appendKeyValue(sb, "LID", lid);
		
		if (imsi != null)
			appendKeyValue(sb, "IMSI", imsi);
		
		sb.append("\r\n");
		
		return sb.toString().getBytes();
	}
	
	public void validate() throws AoiStatusException
	{
		if (this.aoiId==null||this.getMSEQ()==0||this.lid==null)
			throw new AoiStatusException(StatusCode._401);
	}
	
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strId = (String)headers.get("ID");
		
		if (strId != null)
			this.aoiId = strId;
		
		String strLid = (String)headers.get("LID");
		
		if (strLid != null)
			this.lid = strLid;
		
		String strImsi = (String)headers.get("IMSI");
		
		if (strImsi != null)
			this.imsi = strImsi;
	}

	public String getLid()
	{
		return lid;
	}

	public void setLid(String lid)
	{
		this.lid = lid;
	}
}

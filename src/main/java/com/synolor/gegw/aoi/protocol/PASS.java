/*
 * PASS message that carries an ID and a sequence number. setValue reads ID from the header map
 * after the superclass fields. toBytes writes ID and then MSEQ after the common header line, but
 * first calls validate, which fails if no ID is set.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * PASS message
 * 
 *
 */

public class PASS extends AbstractAoiMessage
{
	private AoiMethod messageType = AoiMethod.PASS;
	
	private String ID;

	public PASS()
	{
	}
	
	public PASS(String id, int mseq)
	{
		this.ID = id;
		this.setMSEQ(mseq);
	}
	
	public AoiMethod getType()
	{
		return messageType;
	}


	@Override
	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		appendKeyValue(sb, "ID", ID);
		appendKeyValue(sb, "MSEQ", this.getHexMseq());		
		sb.append("\r\n");
		
		return sb.toString().getBytes();
	}
	
	public void validate() throws AoiStatusException 
	{
		// A missing ID gives status 406_1 rather than the 401 used by the other message checks.
		if (ID==null)
			throw new AoiStatusException(StatusCode._406_1);
	}
	
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strId  = (String)headers.get("ID");
		
		if (strId != null)
			ID = strId;		
	}
	
	public String getID()
	{
		return ID;
	}

	public void setID(String id)
	{
		ID = id;
	}	
}

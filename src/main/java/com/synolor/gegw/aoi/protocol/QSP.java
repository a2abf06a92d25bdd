/*
 * QSP query message that holds a single ID. setValue reads the ID header after the superclass
 * fields. toBytes writes ID and then MSEQ, failing with status 401 if no ID is set.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * QSP message
 * 
 *
 */

public class QSP extends AbstractAoiMessage
{
	private String spid;

	public String getSpid()
	{
		return spid;
	}

	public void setSpid(String spid)
	{
		this.spid = spid;
	}

	public AoiMethod getType()
	{
		return AoiMethod.QSP;
	}

	public void validate() throws AoiStatusException
	{
		if (spid==null)
			throw new AoiStatusException(StatusCode._401);		
	}

	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		// The field is assigned even when the header is missing, so a map without ID clears any
		// earlier value. A prefix up to the first '=' is dropped, so "K=7" becomes "7".
		spid = (String)headers.get("ID");
		
		if (spid!=null && spid.indexOf("=") >0)
			spid = spid.substring(spid.indexOf("=")+1);
	}

	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		appendKeyValue(sb, "ID", spid);
		
		appendKeyValue(sb, "MSEQ", getHexMseq());
		sb.append("\r\n");
		
		return sb.toString().getBytes();
	}	
}

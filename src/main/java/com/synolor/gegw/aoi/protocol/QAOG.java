/*
 * QAOG query message identified by an ID (spid), an ACC value or both, with an optional timestamp.
 * validate requires at least one of ID or ACC. toBytes then writes ID, MSEQ, ACC and TIMESTAMP in
 * that order and skips any that are unset. setValue reads the same headers back and stores the
 * timestamp as milliseconds.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Date;
import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;
import unnamed.TimestampFormatter;
import unnamed.AoeUtil;

/**
 * QAOG message
 * 
 *
 */

public class QAOG extends AbstractAoiMessage
{

	private String spid;
	private String acc;
	
	/**
	 * -1 means no timestamp, and toBytes then leaves the header out.
	 */
	private long TIMESTAMP = -1;
	
	public QAOG()
	{
		
	}
	
	public QAOG(String spid, int mseq)
	{
		this.spid = spid;
		this.setMSEQ(mseq);
	}
	
	public QAOG(String spid, String acc, long timestamp, int mseq)
	{
		this.spid = spid;
		this.TIMESTAMP = timestamp;
		this.setMSEQ(mseq);
		this.acc = acc;
	}
	
	@Override
	public AoiMethod getType()
	{
		return AoiMethod.QAOG;
	}

	
	@Override
	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		
		if (spid !=null)
			appendKeyValue(sb, "ID", spid);
		
		appendKeyValue(sb, "MSEQ", getHexMseq());
		
		if (acc != null)
			appendKeyValue(sb, "ACC", acc);
		
		if (TIMESTAMP != -1)
		{
			// The millisecond value is wrapped in a Date and formatted by TimestampFormatter.
			appendKeyValue(sb, "TIMESTAMP", TimestampFormatter.format(new Date(TIMESTAMP)));
		}
		sb.append("\r\n");
		
		return sb.toString().getBytes();
	}
	
	@Override
	public void validate() throws AoiStatusException
	{
		if (spid == null && acc == null)
			throw new AoiStatusException(StatusCode._401);
	}

	
	@Override
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strSpid = (String)headers.get("ID");
		
		if (strSpid!=null)
		{
			this.setSpid(strSpid);
		}
		
		String strAcc = (String)headers.get("ACC");
		
		if (strAcc!=null)
		{
			acc = strAcc;
		}
		
		String strTimestamp = (String)headers.get("TIMESTAMP");
		
		if (strTimestamp != null)
		{
			// The text must pass AoeUtil.isValidVersionCode and then parse; failing either step
			// gives status 407.
			if (!AoeUtil.isValidVersionCode(strTimestamp))
				throw new AoiMessageException(this, StatusCode._407);
			
			try
			{				
				this.TIMESTAMP = TimestampFormatter.parse(strTimestamp);				
			}
			catch(Exception ex)
			{
				throw new AoiMessageException(this, StatusCode._407);
			}			
		}
	}


	public long getTIMESTAMP()
	{
		return TIMESTAMP;
	}


	public void setTIMESTAMP(long timestamp)
	{
		this.TIMESTAMP = timestamp;
	}


	public String getSpid()
	{
		return spid;
	}


	public void setSpid(String spid)
	{
		this.spid = spid;
	}


	public String getAcc()
	{
		return acc;
	}

	public void setAcc(String acc)
	{
		this.acc = acc;
	}
	
}

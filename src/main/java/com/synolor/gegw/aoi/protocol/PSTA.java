/*
 * PSTA message that reports a yes/no status for each of several client numbers. The dst map keys
 * client number strings to Boolean values. setValue fills it from a DST header of the form
 * (num,YES),(num,NO), and toBytes writes it back in the same form on one DST line, in the map's
 * iteration order. Besides a non-null map, only a non-zero MSEQ is required.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.HashMap;
import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * PSTA message
 * 
 *
 */

public class PSTA extends AbstractAoiMessage
{		
	private AoiMethod messageType = AoiMethod.PSTA;
	
	ClientNumber id;
		
	//key : client number string
	//value : Boolean status
	Map dst = new HashMap();

	
	public AoiMethod getType()
	{
		return messageType;
	}


	public ClientNumber getId()
	{
		return id;
	}


	public void setId(ClientNumber id)
	{
		this.id = id;
	}


	@Override
	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		appendKeyValue(sb, "MSEQ", this.getHexMseq());		
	
		// An empty map produces no DST line at all, only the terminating blank line.
		if (dst.size() > 0)
		{
			sb.append("DST: ");
			
			// i records whether a pair has already been written, so commas go between pairs but
			// never before the first.
			int i = 0;
			
			for (Object key : dst.keySet())
			{
				if (i!=0)
					sb.append(",");
				
				sb.append("(").append((String)key).append(",")
							.append(((Boolean)dst.get((String)key)).booleanValue() ? "YES" : "NO")
							.append(")");
				
				i = 1;
			}
			
			sb.append("\r\n");
		}
		
		sb.append("\r\n");
				
		return sb.toString().getBytes();
	}
	
	public void validate() throws AoiStatusException 
	{
		if (dst==null || this.getMSEQ()==0)
			throw new AoiStatusException(StatusCode._401);
	}
	
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);		
		
		String strDst = (String)headers.get("DST");
		
		if (strDst != null)
		{
			// Splitting on "),(" turns "(a,YES),(b,NO)" into "(a,YES" and "b,NO)". The leftover
			// parentheses are removed next, and each item is split on its comma into a number and
			// a flag.
			String[] dstItems = strDst.split("\\),\\(");
			String[] subItems;
			
			for (String dstItem : dstItems)
			{
				subItems = dstItem.replace("(", "").replace(")", "").split(",");
								
				// The inherited booleanJudge reads the flag text, and a repeated number keeps the
				// last value.
				dst.put(subItems[0], booleanJudge(subItems[1]));
			}
		}
	}


	public Map getDst()
	{
		return dst;
	}


	public void setDst(Map dst)
	{
		this.dst = dst;
	}
	
	public void addDst(String key, Boolean value)
	{
		if (dst == null)
			dst = new HashMap();
		
		dst.put(key, value);
	}
}

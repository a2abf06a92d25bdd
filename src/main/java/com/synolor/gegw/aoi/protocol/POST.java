/*
 * POST message built on NotiPostBase that adds an optional DstSP field. It overrides validate and
 * toBytes. Serialization writes the same headers as the base, except that TRANSMOD and NeedACK are
 * never written. Validation does not need a source number but requires the destination to be an
 * APPID-type client number. setValue reuses the base parsing and then reads DstSP.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * POST message
 * 
 *
 */

public class POST extends NotiPostBase
{
	private AoiMethod messageType = AoiMethod.POST;
	
	String dstSp;
	
	public AoiMethod getType()
	{
		return messageType;
	}
	
	@Override
	protected  void addHeader(StringBuilder sb)
	{
		// The value is written as "SPID=" plus the stored text, and setDstSp strips that prefix on
		// input, so a round trip keeps a single prefix.
		if (dstSp != null)
			appendKeyValue(sb, "DstSP", "SPID=" + dstSp);
	}
	
	public void validate() throws AoiStatusException 
	{
		if ( this.dst==null ||		
					 this.dstAppid==null ||
					 this.getMSEQ()==0 ||
					 this.transMod==-1 ||
					 this.contentEncoding==null)
			throw new AoiStatusException(StatusCode._401);
		
		// Status 405 when the destination is not an APPID number or the mode falls outside 0 to 1.
		if (this.dst.getType() != ClientNumberType.APPID ||
				transMod <0 || transMod > 1)
		{
			throw new AoiStatusException(StatusCode._405);
		}		
	}
	
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strDstSp = (String)headers.get("DstSP");
		
		if (strDstSp != null)
			this.setDstSp(strDstSp);
	}
	
	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();
		appendKeyValue(sb, "MSEQ", getHexMseq());
		appendKeyValue(sb, "DST", dst.toString());
		
		if (src != null)
			appendKeyValue(sb, "SRC", src.toString());
		
		appendKeyValue(sb, "DstAPPID", dstAppid);
		
		if (msgId != null)
			appendKeyValue(sb, "MSGID", msgId);
		
		addHeader(sb);
		
		if (content != null)
		{
			contentLength = content.length;
			appendKeyValue(sb, "Content-Length", contentLength);
		}
		else
		{
			contentLength = 0;
			appendKeyValue(sb, "Content-Length", contentLength);
		}
		
		appendKeyValue(sb, "Content-Encoding", contentEncoding == ContentEncoding.gzip ? "gzip" : "identity");

		sb.append("\r\n");
		
		byte[] message = sb.toString().getBytes();
		
		if (contentLength > 0)
		{
			int totalLength = message.length + contentLength + 2;
			byte[] temp = new byte[totalLength];
			
			System.arraycopy(message, 0, temp, 0, message.length);
			
			temp[temp.length-2] = '\r';
			temp[temp.length-1] = '\n';
			
			System.arraycopy(content, 0, temp, message.length, contentLength);
	
			message = temp;			
		}
		
		return message;
	}


	public String getDstSp()
	{
		return dstSp;
	}


	public void setDstSp(String dstSp)
	{
		this.dstSp = dstSp;
		
		if (dstSp!= null)
		{
			// Keeps only the text after the last '=', so "SPID=42" becomes "42"; a value with no
			// '=', or one starting with '=', stays as is.
			if (dstSp.lastIndexOf("=")>0)
				dstSp = dstSp.substring(dstSp.lastIndexOf("=")+1);
		}
		
		this.dstSp = dstSp;
	}
}

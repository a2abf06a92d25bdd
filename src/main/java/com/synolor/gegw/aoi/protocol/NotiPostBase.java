/*
 * Shared base for POST and NOTI messages. It holds the routing headers (DST, SRC, DstAPPID, MSGID,
 * TRANSMOD, NeedACK) and an optional body. setValue parses these from a header map, and toBytes
 * writes them back out. Subclasses supply getType and addHeader; toBytes calls addHeader after the
 * routing headers and before Content-Length, so each subclass can insert its own headers there.
 * toBytes calls validate first, so the required fields must be set before serialization, while
 * toACK and toResponse build replies from the same fields.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

/**
 * POST/NOTI message common operation
 * 
 *
 */

public abstract class NotiPostBase extends AbstractAoiMessage implements IAoigwMessage
{
	public static final TransMod SYNC = TransMod.Sync;
	public static final TransMod ASYNC = TransMod.Async;
	
	public enum ContentEncoding
	{
		gzip, identity;
	}
	
	protected ClientNumber dst;
	protected String dstAppid;
	/**
	 * Transport mode as an int: the enum accessors map 0 to SYNC and 1 to ASYNC, setValue accepts
	 * only these two values, and 1 is the default.
	 */
	protected int transMod = 1;
	protected String msgId;
	protected boolean needAck;
	protected ClientNumber src;
	
	protected ContentEncoding contentEncoding = ContentEncoding.identity; 
	protected byte[] content;
	/**
	 * setValue sets this from the Content-Length header, but toBytes overwrites it with the real
	 * length of the content array, or 0 when content is null.
	 */
	protected int contentLength;
	
	@Override
	public byte[] toBytes() throws AoiStatusException
	{
		// Validating first makes an incomplete message fail with a status exception before any
		// bytes are built.
		validate();
		StringBuilder sb = headerString();
		appendKeyValue(sb, "MSEQ", getHexMseq());
		appendKeyValue(sb, "DST", dst.toString());
		
		if (src != null)
			appendKeyValue(sb, "SRC", src.toString());
		
		appendKeyValue(sb, "DstAPPID", dstAppid);
		
		if (msgId != null)
			appendKeyValue(sb, "MSGID", msgId);
		
		appendKeyValue(sb, "TRANSMOD", transMod);
		
		// NeedACK is written only in mode 1, matching setValue, which reads it only in that mode.
		if (transMod == 1)
			appendKeyValue(sb, "NeedACK", needAck ? "YES" : "NO");
				
		addHeader(sb);
		
		// Content-Length always comes from the body array, so a stale value left by parsing or by
		// setContentLength is replaced.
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

		// The empty line that ends the header block.
		sb.append("\r\n");
		
		byte[] message = sb.toString().getBytes();
		
		if (contentLength > 0)
		{
			// For example, a 100-byte header block and a 10-byte body give 112 bytes: the header,
			// then the body, then a closing CRLF in the last two slots.
			int totalLength = message.length + contentLength + 2;
			byte[] temp = new byte[totalLength];
			
			System.arraycopy(message, 0, temp, 0, message.length);
			
			// The CRLF fills the final two bytes, and the body copy below starts right after the
			// header and ends just before them.
			temp[temp.length-2] = '\r';
			temp[temp.length-1] = '\n';
			
			System.arraycopy(content, 0, temp, message.length, contentLength);
	
			message = temp;			
		}
		
		return message;
	}
	
	/**
	 * generate acknowledge message for POST/NOTI
	 */
	public ACK toACK()
	{
		ACK ack = new ACK();
		
		// The ACK travels back the other way: its destination is this message's source and its
		// source is this destination. MSEQ and MSGID are copied so the peer can match the ACK.
		ack.setDst(this.getSrc());
		ack.setMSEQ(this.getMSEQ());
		ack.setSrc(this.getDst());
		ack.setMsgId(this.getMsgId());
		
		return ack;
	}
	
	@Override
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strDst = (String)headers.get("DST");
		
		try
		{		
			if (strDst!=null)
				dst = ClientNumber.parseClientNumber(strDst);
			
			String strSrc = (String)headers.get("SRC");
			
			if (strSrc!=null)
				src = ClientNumber.parseClientNumber(strSrc);
		}
		catch(AoiStatusException ex)
		{
			throw new AoiMessageException(this, ex.getStatusCode());
		}
		
		String strDstAppid = (String)headers.get("DstAPPID");
		
		if (strDstAppid != null)
		{
			// Drops any prefix up to the first '=', so "X=123456789012" becomes "123456789012".
			// Because the test is indexOf > 0, a value that starts with '=' is kept unchanged.
			if (strDstAppid.indexOf("=") > 0)
			{
				strDstAppid = strDstAppid.substring(strDstAppid.indexOf("=")+1);
			}
			
			// The resulting application id must be exactly 12 characters, otherwise status 406.
			if (strDstAppid.length()!=12) throw new AoiMessageException(this, StatusCode._406);
			
			this.setDstAppid(strDstAppid);
		}
		String strMsgId = (String)headers.get("MSGID");
		
		if (strMsgId != null)
		{
			msgId = strMsgId;
		}
		
		String strTransMod = (String)headers.get("TRANSMOD");
		
		if (strTransMod!=null)
		{
			try
			{
				transMod = Integer.parseInt(strTransMod);
			}
			catch(Exception ex)
			{
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
		else			
		{
			// TRANSMOD may be left out only on messages that are not NOTI, which then default to
			// mode 1.
			if (this.getType() == AoiMethod.NOTI) throw new AoiMessageException(this, StatusCode._401);
			
			transMod = 1;
		}
			
		// Any parsed value other than 0 or 1, such as 2, is rejected with status 401.
		if (transMod!=1 && transMod!=0)
			throw new AoiMessageException(this, StatusCode._401);
		
		if (transMod == 1)
		{
			String strNeedAck = (String)headers.get("NeedACK");
			
			if (strNeedAck!=null)
				this.needAck = this.booleanJudge(strNeedAck);
		}
		
		String strContentLength = (String)headers.get("Content-Length");
		
		// Content-Length and Content-Encoding are required on input. A missing or non-integer
		// length gives status 401, and so does an encoding other than the exact enum names "gzip"
		// or "identity", since valueOf is case-sensitive.
		if (strContentLength == null)
			throw new AoiMessageException(this, StatusCode._401);
		else
		{
			try
			{
				contentLength = Integer.parseInt(strContentLength);
			}
			catch(Exception ex)
			{
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
		
		String strContentEncoding = (String)headers.get("Content-Encoding");
		
		if (strContentEncoding == null)
			throw new AoiMessageException(this, StatusCode._401);
		else
		{
			try
			{
				contentEncoding = ContentEncoding.valueOf(strContentEncoding);
			}
			catch(Exception ex)
			{
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
	}

	public ClientNumber getSrc()
	{
		return src;
	}

	public void setSrc(ClientNumber src)
	{
		this.src = src;
	}

	public ClientNumber getDst()
	{
		return dst;
	}

	public void setDst(ClientNumber dst)
	{
		this.dst = dst;
	}

	public String getDstAppid()
	{
		return dstAppid;
	}

	public void setDstAppid(String dstAppid)
	{
		this.dstAppid = dstAppid;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}


	public int getTransMod()
	{
		return transMod;
	}
	
	public void setTransMod(int transMod)
	{
		this.transMod = transMod;
	}

	public TransMod getTransModAsEnum()
	{
		// Any value other than 0 reads as ASYNC.
		return transMod == 0 ? SYNC : ASYNC;
	}
		
	public void setTransMod(TransMod transMod)
	{
		// Anything that is not SYNC, including null, is stored as 1.
		this.transMod = transMod == SYNC ? 0 : 1;
	}

	public boolean isNeedAck()
	{
		return needAck;
	}

	public void setNeedAck(boolean needAck)
	{
		this.needAck = needAck;
	}


	public int getContentLength()
	{
		return this.contentLength;
	}

	public void setContentLength(int n)
	{
		contentLength = n;
	}

	public ContentEncoding getContentEncoding()
	{
		return contentEncoding;
	}

	public void setContentEncoding(ContentEncoding contentEncoding)
	{
		this.contentEncoding = contentEncoding;
	}
	
	public byte[] getContent()
	{
		return content;
	}
	
	public void setContent(byte[]  content)
	{
		this.content = content;
	}
	
	public RSP toResponse()
	{
		RSP rsp = super.toResponse();
		
		// Adds MSGID to the generic response built by the superclass, so the reply can be matched
		// to this message.
		rsp.setMsgId(this.getMsgId());
		
		return rsp;
	}
	
	/**
	 * additional message-specific headers
	 * @param sb
	 */
	protected abstract void addHeader(StringBuilder sb);
	
	@Override
	public void validate() throws AoiStatusException 
	{
		// Unlike the POST override, this also requires a source number, and an MSEQ of 0 counts as
		// unset.
		if ( this.dst==null ||
					 this.src==null ||
					 this.dstAppid==null ||
					 this.getMSEQ()==0 ||
					 this.transMod==-1 ||
					 this.contentEncoding==null)
			throw new AoiStatusException(StatusCode._401);
	}
}

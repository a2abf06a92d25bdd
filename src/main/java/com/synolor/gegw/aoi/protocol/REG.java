/*
 * REG message that registers a client by ID or by LID. It can also carry a user type, IMSI, ACC,
 * APN, ACCEPTED, a timestamp and a user agent. The three argument constructors cover the LID form,
 * the ID form with IMSI and UserAgent, and the ID form with ACC and a millisecond timestamp.
 * toBytes validates, then writes each field that is set as a header and skips the rest. setValue
 * parses the same headers, strips the TYPE= and IMSI= prefixes and checks the LID length and
 * timestamp format.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.protocol.factory.UserAgent;

import java.util.Date;
import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;
import unnamed.TimestampFormatter;
import unnamed.AoeUtil;

/**
 * REG message
 * 
 *
 */

public class REG extends AbstractAoiMessage 
{
	private String ID;
		
	private UserType userType;
	
	/**
	 * IMSI 
	 */
	private String IMSI;
	
	/**
	 * LID
	 */
	private String LID;
	
	private UserAgent UA;	
	
	/**
	 * -1 means no timestamp, and toBytes then leaves the header out.
	 */
	private long TIMESTAMP = -1;
	
	private String ACC;
	
	private String APN;
	
	private String ACCEPTED;
	
	private AoiMethod messageType = AoiMethod.REG;
	
	public REG()
	{
		
	}
	
	/**
	 * constructor for LID
	 * @param lid
	 * @param mseq
	 * @param imsi
	 */
	public REG(String lid, int mseq, String imsi)
	{
		LID = lid;
		this.setMSEQ(mseq);
		
		// A non-empty IMSI makes the user Mobile; null or "" makes it NoneNumber and leaves IMSI
		// unset.
		if (imsi != null && imsi.length() > 0)
		{
			this.userType = UserType.Mobile;
			this.IMSI = imsi;
		}
		else
			this.userType = UserType.NoneNumber;		
	}
	
	public REG(String id, int mseq, String imsi, UserAgent ua)
	{
		this.ID = id;
		this.setMSEQ(mseq);
		
		this.UA = ua;
		
		// Applies the same IMSI rule as the LID constructor.
		if (imsi != null && imsi.length() > 0)
		{
			this.userType = UserType.Mobile;
			this.IMSI = imsi;
		}
		else
			this.userType = UserType.NoneNumber;		
	}
	
	/**
	 * This form sets no user type, so toBytes writes neither TYPE nor IMSI.
	 */
	public REG(String id, String acc, long timestamp, int mseq)
	{
		this.ID = id;
		this.TIMESTAMP = timestamp;
		this.setMSEQ(mseq);
		this.ACC = acc;
	}
	
	public AoiMethod getType()
	{
		return messageType;
	}
	
	public byte[] toBytes() throws AoiStatusException
	{
		this.validate();
		
		StringBuilder sb = headerString();	
		
		if (this.ID != null)
			appendKeyValue(sb, "ID", ID);
		
		if (this.LID != null)
			appendKeyValue(sb, "LID", LID);
		
		appendKeyValue(sb, "MSEQ", getHexMseq());		
		
		if (userType != null)
		{
			if (userType == UserType.Mobile)
			{
				// These values carry their own key prefix, such as "TYPE=1" and "IMSI=" followed
				// by the number. setValue and setIMSI strip those prefixes on input.
				appendKeyValue(sb, "TYPE", "TYPE=1");
				appendKeyValue(sb, "IMSI", "IMSI=" + IMSI);
			}
			else
			{
				appendKeyValue(sb, "TYPE", "TYPE=0");
			}
		}		
		
		if (ACC != null)
			appendKeyValue(sb, "ACC", ACC);
		
		if (APN != null)
			appendKeyValue(sb, "APN", APN);
		
		if (ACCEPTED != null)
			appendKeyValue(sb, "ACCEPTED", ACCEPTED);
		
		if (TIMESTAMP != -1)
		{
			appendKeyValue(sb, "TIMESTAMP", TimestampFormatter.format(new Date(TIMESTAMP)));
		}
		
		if (UA != null)
			appendKeyValue(sb, "UA", UA.toString());
		
		sb.append("\r\n");
		
		return sb.toString().getBytes();
	}
	
	public void validate() throws AoiStatusException
	{
		// Either ID or LID is required, and an LID longer than 100 characters gives status 402.
		if (this.ID==null && this.LID==null)
			throw new AoiStatusException(StatusCode._401);		
		if (this.LID!=null && this.LID.length() > 100)
			throw new AoiStatusException(StatusCode._402);
	}
	
	public void setValue(Map headers) throws AoiMessageException, AoiStatusException
	{
		super.setValue(headers);
		
		String strId = (String)headers.get("ID");
		
		if (strId != null)
			this.setID(strId);
				
		String strLid = (String)headers.get("LID");
		
		if (strLid != null)
		{
			// On input an empty LID is also refused with 402, a check that validate does not make.
			if (strLid.length() == 0 || strLid.length()>100)
			{
				throw new AoiMessageException(this, StatusCode._402);
			}
			
			this.setLID(strLid);
		}
		
		String strType = (String)headers.get("TYPE");
		
		if (strType != null)
		{
			// Accepts both "1" and "TYPE=1". 1 means Mobile, 0 means NoneNumber, and any other
			// integer gives status 401.
			if (strType.indexOf("TYPE=") >=0 )
				strType = strType.substring(strType.indexOf("=") +1);
			
			if (Integer.parseInt(strType) == 1)
				userType = UserType.Mobile;
			else if (Integer.parseInt(strType) == 0)
				userType = UserType.NoneNumber;
			else
				throw new AoiMessageException(this, StatusCode._401);
		}
		
		String strImsi = (String)headers.get("IMSI");
		
		if (strImsi != null)
			this.setIMSI(strImsi);
		
		String strAcc = (String)headers.get("ACC");
		
		if (strAcc!=null)
			ACC = strAcc;
		
		String strApn = (String)headers.get("APN");
		
		if (strApn!=null)
			APN = strApn;
		
		String strTimestamp = (String)headers.get("TIMESTAMP");
		
		if (strTimestamp != null)
		{
			// The timestamp text must pass AoeUtil.isValidVersionCode and then parse to
			// milliseconds; failing either step gives status 407.
			if (!AoeUtil.isValidVersionCode(strTimestamp))
				throw new AoiMessageException(this, StatusCode._407);
			
			try
			{				
				TIMESTAMP = TimestampFormatter.parse(strTimestamp);				
			}
			catch(Exception ex)
			{
				throw new AoiMessageException(this, StatusCode._407);
			}			
		}
		
		String strUA = (String)headers.get("UA");
		
		if (strUA!= null)
			this.UA = UserAgent.getUAfromString(strUA);
		
		String strAccepted = (String)headers.get("ACCEPTED");
		
		if (strAccepted != null)
			ACCEPTED = strAccepted;
	}

	public String getID()
	{
		return ID;
	}

	public void setID(String id)
	{
		this.ID = id;
	}

	public UserAgent getUA()
	{
		return UA;
	}

	public void setUA(UserAgent ua)
	{
		UA = ua;
	}

	/**
	 * timestamp is in millisecond
	 */
	public long getTIMESTAMP()
	{
		return TIMESTAMP;
	}

	public void setTIMESTAMP(long timestamp)
	{
		TIMESTAMP = timestamp;
	}

	public String getACC()
	{
		return ACC;
	}

	public void setACC(String acc)
	{
		ACC = acc;
	}

	public String getAPN()
	{
		return APN;
	}

	public void setAPN(String apn)
	{
		APN = apn;
	}

	public String getACCEPTED()
	{
		return ACCEPTED;
	}

	public void setACCEPTED(String accepted)
	{
		ACCEPTED = accepted;
	}

	public UserType getUserType()
	{
		return userType;
	}

	public void setUserType(UserType type)
	{
		this.userType = type;
	}

	public String getIMSI()
	{
		return IMSI;
	}

	public void setIMSI(String imsi)
	{
		IMSI = imsi;
		
		// Removes a leading "IMSI=", so "IMSI=123" is stored as "123", which is the form toBytes
		// prefixes again.
		if (IMSI.startsWith("IMSI="))
			IMSI = IMSI.substring(5);
	}

	public String getLID()
	{
		return LID;
	}

	public void setLID(String lid)
	{
		LID = lid;
	}
	
}

/*
 * Builds REG registration messages for four senders: a client to the gateway, a client to the DNS,
 * an app store to the gateway, and a gateway to the DNS. Each takes the next sequence number from
 * BaseFactory. The app-store and gateway versions also carry a timestamp and a hex MD5 of id,
 * secret and formatted time. Their id is prefixed "SPID=" or "AOIID=".
 */
package com.synolor.gegw.aoi.protocol.factory;

import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.util.Date;

import unnamed.AoeUtil;
import unnamed.TimestampFormatter;

/**
 * REG生成工厂
 */
public class RegFactory  extends BaseFactory{
	/**
	 * 创建客户端给AOIGW的REG
	 */
	public static REG getClientToAoiGateway(String lid,String imsi,UserAgent ua){
		// lid gets a "LID=" prefix here but is passed bare in getClientToAoiDNS.
		REG register=new REG("LID="+lid, getM_SEQ(), imsi,ua);//imsi传空值代表非号码
		// A null imsi sets the user type to NoneNumber; any other value keeps whatever the REG
		// constructor sets.
		if(imsi==null){
			register.setUserType(UserType.NoneNumber);
		}
		return register;
	}
	/**
	 * 应用商店提交给AOIGW的REG
	 */
	
	public static REG getAppToAoiGateway(String spid,String appkey){
		long timestamps=getTimestamp();
		String timeStr=TimestampFormatter.format(new Date(timestamps)); 
		String mspchk=ByteUtil.bytesToHexstr(AoeUtil.md5(new StringBuilder(String.valueOf(spid)).append(appkey).
				append(timeStr).toString().getBytes()));
		return new REG(new StringBuilder("SPID=").append(spid).toString(), 
				 mspchk,  timestamps, getM_SEQ());
	}
	/**
	 * 客户端提交给AOI DNS的REG
	 */
	public static REG getClientToAoiDNS(String lid,String imsi){
		return new REG(lid, getM_SEQ(), imsi);
	}
	/**
	 * AOIGW向AOIDNS提交的注册信息
	 */
	public static REG getAoiGatewayToAoiDNS(String aoigwID,String pwd){
		long timestamps=getTimestamp();
		String timeStr=TimestampFormatter.format(new Date(timestamps)); 
		// Same check as getAppToAoiGateway, with aoigwID and pwd in place of spid and appkey.
		String mspchk=ByteUtil.bytesToHexstr(AoeUtil.md5(new StringBuilder(String.valueOf(aoigwID)).append(pwd).
				append(timeStr).toString().getBytes()));
		return new REG(new StringBuilder("AOIID=").append(aoigwID).toString(), 
			 mspchk,  timestamps, getM_SEQ());
	}
	
}

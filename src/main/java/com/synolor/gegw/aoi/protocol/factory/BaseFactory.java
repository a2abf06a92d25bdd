/*
 * Static helpers that stamp protocol messages with one shared sequence counter. They also build a
 * QAOG whose check field is the hex MD5 of spid, appkey and the formatted time. RegFactory
 * inherits these helpers.
 */
package com.synolor.gegw.aoi.protocol.factory;

import com.synolor.gegw.aoi.protocol.ACT;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.QAOG;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AoeUtil;
import unnamed.TimestampFormatter;

public class BaseFactory {
	public static AtomicInteger M_SEQ=new AtomicInteger(1);
	public static int getM_SEQ(){
		// The reset runs before the read, so Integer.MAX_VALUE is never returned. For example,
		// MAX_VALUE - 1 is returned, the counter moves to MAX_VALUE, and the next call resets it
		// and returns 1.
		M_SEQ.compareAndSet(Integer.MAX_VALUE, 1);
		return M_SEQ.getAndIncrement();
	}
	public static long getTimestamp(){
		return System.currentTimeMillis();
	}
	
	public static BYE getBYE(){
		BYE bye=new BYE();
		bye.setMSEQ(getM_SEQ());
		return bye;
	}
	public static ACT getACT(){
		ACT act=new ACT();
		act.setMSEQ(getM_SEQ());
		return act;
	}
	/**
	 * 应用提交给AOI DNS：QAOG
	 */
	public static QAOG getAppToAoidnsQAOG(String spid,String appkey){
		// One timestamp feeds both the formatted text hashed into mspchk and the QAOG itself.
		// String.valueOf turns a null spid into "null".
		long timestamps=getTimestamp();
		String spTime=TimestampFormatter.format(new Date(timestamps)); 
		String mspchk=ByteUtil.bytesToHexstr(AoeUtil.md5(new StringBuilder(String.valueOf(spid)).append(appkey).
				append(spTime).toString().getBytes()));
		return new QAOG(spid,mspchk,timestamps,getM_SEQ());
	}
}

/*
 * Holds a parsed user-agent record and converts it in both directions. getUAfromString splits on
 * ';' and then '=' and fills fields by key. toString writes the fields back in a fixed order:
 * AOIP, OS, DEV, SCREEN, then COLOR. equals compares all eight fields.
 */
package com.synolor.gegw.aoi.protocol.factory;

import java.util.Objects;

/**
 * UserAgent信息，如"AOIP=ac.10;OS=winxp;DEV=COMPUTER;SCREEN=1024*768"，由以分号分隔的键值对组成：
	AOIP=ac.10
	版本号，各段以16进制表示，可为两段或三段；也可为不带点的四位16进制字串
	
	OS=winxp
	表示操作系统
	
	DEV=COMPUTER
	表示设备类型
	
	SCREEN=1024*768
	表示屏幕的宽高
	
	COLOR=16777200 
	表示色彩的数量，可不提供
 */
public class UserAgent {
	int AOIP_1;//版本号的第一位
	int AOIP_2;//版本号的第二位
	/**
	 * -1 marks a missing third segment, and toString then writes only two.
	 */
	int AOIP_3 = -1;//版本号的第三位
	String OS;  //操作系统
	String DEV;  //设备类型
	int SCREEN_Width;
	int SCREEN_Height;
	/**
	 * A value of zero or less is left out of toString.
	 */
	int COLOR;
	public static UserAgent getUAfromString(String uaStr){
		// Unknown keys are skipped, and a repeated key overwrites the earlier value. A known key
		// with no '=' throws ArrayIndexOutOfBoundsException at pair[1].
		String[] proterties=uaStr.split(";");
		UserAgent ua=new UserAgent();
		for(int i=0;i<proterties.length;i++){
			//成对
			String[] pair=proterties[i].split("=");
			if("AOIP".equals(pair[0])){
				
				//各段进行16进制转换
				String[] aoip=pair[1].split("\\.");
				
				// Example: "ac.10" gives AOIP_1 = 172 and AOIP_2 = 16, and AOIP_3 stays -1.
				// Segments after the third are ignored.
				if(aoip!=null && aoip.length>=3){
					ua.AOIP_1=Integer.parseInt(aoip[0],16);
					ua.AOIP_2=Integer.parseInt(aoip[1],16);
					ua.AOIP_3=Integer.parseInt(aoip[2],16);
				}
				else if(aoip!=null && aoip.length==2){
					ua.AOIP_1=Integer.parseInt(aoip[0],16);
					ua.AOIP_2=Integer.parseInt(aoip[1],16);
				}else{
					// Example: "0a10" gives 10 and 16. Characters past the fourth are ignored, and
					// fewer than four throw StringIndexOutOfBoundsException.
					ua.AOIP_1=Integer.parseInt(aoip[0].substring(0,2),16);
					ua.AOIP_2=Integer.parseInt(aoip[0].substring(2,4),16);
					
				}
			}
			else if("OS".equals(pair[0])){
				ua.OS=pair[1];
			}
			else if("DEV".equals(pair[0])){
				ua.DEV=pair[1];
			}
			else if("SCREEN".equals(pair[0])){
				String[] sc=pair[1].split("\\*");
				// Unlike AOIP, width and height are parsed as decimal: "1024*768" gives 1024 and
				// 768.
				ua.SCREEN_Width=Integer.parseInt(sc[0]);
				ua.SCREEN_Height=Integer.parseInt(sc[1]);
			}
			else if("COLOR".equals(pair[0])){
				ua.COLOR=Integer.parseInt(pair[1]);
			}
		}
		
		return ua;
	}
	
	@Override
	public final String toString(){
		StringBuilder sb=new StringBuilder(64);
		//按协议书写的要求
		sb.append("AOIP=");
		// Writes the version back as hex, so 172 and 16 become "ac.10".
		sb.append(Integer.toHexString(AOIP_1)).append(".");//得到16进制字串
		sb.append(Integer.toHexString(AOIP_2));
		if(AOIP_3 !=-1){
			sb.append(".").append(Integer.toHexString(AOIP_3)).append(";");//得到16进制字串
		}else{
			sb.append(";");
		}
		
		sb.append("OS=").append(OS).append(";");
		sb.append("DEV=").append(DEV).append(";");
		// An unset screen prints "SCREEN=0*0", and a null OS or DEV prints "null".
		sb.append("SCREEN=").append(SCREEN_Width).append("*").append(SCREEN_Height);
		if(COLOR>0)
			sb.append(";COLOR=").append(COLOR);
		return sb.toString();
	}
	
	public int getAOIP_1() {
		return AOIP_1;
	}
	public void setAOIP_1(int aOIP_1) {
		AOIP_1 = aOIP_1;
	}
	public int getAOIP_2() {
		return AOIP_2;
	}
	public void setAOIP_2(int aOIP_2) {
		AOIP_2 = aOIP_2;
	}
	public int getAOIP_3() {
		return AOIP_3;
	}
	public void setAOIP_3(int aOIP_3) {
		AOIP_3 = aOIP_3;
	}
	/**
	 * Same parsing as getUAfromString. A two-part value leaves any earlier AOIP_3 unchanged.
	 */
	public void setAOIP(String str){
		String[] aoip=str.split("\\.");
		if(aoip!=null && aoip.length>=3){
			this.AOIP_1=Integer.parseInt(aoip[0],16);
			this.AOIP_2=Integer.parseInt(aoip[1],16);
			this.AOIP_3=Integer.parseInt(aoip[2],16);
		}
		else if(aoip!=null && aoip.length==2){
			this.AOIP_1=Integer.parseInt(aoip[0],16);
			this.AOIP_2=Integer.parseInt(aoip[1],16);
		}else{
			this.AOIP_1=Integer.parseInt(aoip[0].substring(0,2),16);
			this.AOIP_2=Integer.parseInt(aoip[0].substring(2,4),16);
			
		}
	}
	public String getOS() {
		return OS;
	}
	public void setOS(String oS) {
		OS = oS;
	}
	public String getDEV() {
		return DEV;
	}
	public void setDEV(String dEV) {
		DEV = dEV;
	}
	public int getSCREEN_Width() {
		return SCREEN_Width;
	}
	public void setSCREEN_Width(int sCREEN_Width) {
		SCREEN_Width = sCREEN_Width;
	}
	public int getSCREEN_Height() {
		return SCREEN_Height;
	}
	public void setSCREEN_Height(int sCREEN_Height) {
		SCREEN_Height = sCREEN_Height;
	}
	public int getCOLOR() {
		return COLOR;
	}
	public void setCOLOR(int cOLOR) {
		COLOR = cOLOR;
	}
	
	@Override
	public final boolean equals(Object o){
		if(this==o) return true;
		
		boolean ret=false;
		if( o instanceof UserAgent){
			UserAgent obj=(UserAgent)o;
			ret= this.AOIP_1==obj.AOIP_1;//AOIP_1值
			ret= ret && (this.AOIP_2==obj.AOIP_2); //AOIP_2值
			ret= ret && (this.AOIP_3 ==obj.AOIP_3);
			ret=ret && (this.COLOR==obj.COLOR);
			ret=ret && (this.SCREEN_Height==obj.SCREEN_Height);
			ret=ret && (this.SCREEN_Width==obj.SCREEN_Width);
			// Objects.equals lets two null DEV or OS values match, while null never matches a
			// non-null value.
			ret=ret && (Objects.equals(this.DEV, obj.DEV));
			ret=ret && (Objects.equals(this.OS, obj.OS));
		}
		
		return ret;
	}
}

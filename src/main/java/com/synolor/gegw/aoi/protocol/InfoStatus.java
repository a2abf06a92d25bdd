/*
 * Four client states with their two-character wire codes; toString writes the code, and fromString
 * maps it back and returns null for any other string.
 */
package com.synolor.gegw.aoi.protocol;

public enum InfoStatus {

	Online("01"),
	Offline("00"),
	Install("10"),
	Uninstall("11");

	String code;
	
	InfoStatus(String code){
		this.code = code;
	}
	
	@Override
	public final String toString(){
		return code;
	}
	
	public static InfoStatus fromString(String s){
		if ("01".equals(s))
			return Online;
		if ("00".equals(s))
			return Offline;
		if ("10".equals(s))
			return Install;
		if ("11".equals(s))
			return Uninstall;
		return null;
	}

}

/*
 * Holds one address as a type and a value, written as TYPE=value; parseClientNumber reads that
 * form back from a header, and the array constructor joins several addresses into one Batch
 * address.
 */
package com.synolor.gegw.aoi.protocol;

import unnamed.AoeUtil;
import unnamed.AoiStatusException;

public class ClientNumber {
	private ClientNumberType type;
	private String value;
	
	public ClientNumber(ClientNumberType type,String value){
		this.type = type;
		this.value = value;
	}
	
	/**
	 * Example: Number=1 and LID=a give (Number=1,LID=a); the delete drops the last comma, so an
	 * empty array leaves only ")".
	 */
	public ClientNumber(ClientNumber[] clntNum){
		type = ClientNumberType.Batch;
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for(ClientNumber cn : clntNum){
			sb.append(cn.toString()).append(",");
		}
		sb.delete(sb.length()-1, sb.length());
		sb.append(")");
		value = sb.toString();
	}
	
	public ClientNumberType getType() {
		return type;
	}
	public void setType(ClientNumberType type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	final public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(type.toString()).append("=").append(value);
		return sb.toString();
	}
	
	public static ClientNumber parseClientNumber(String clintNum)throws AoiStatusException{
		int pos = -1;
		// '=' must be past position 0. The type name must match a constant exactly, else 401. An
		// empty value, or no '=', returns null. Number or APPID values rejected by
		// AoeUtil.isDigits give 406.
		if((pos=clintNum.indexOf("="))>0){
			String typestr = clintNum.substring(0, pos).trim();
			ClientNumberType type = null;
			try{
				type = ClientNumberType.valueOf(typestr);
			}catch(IllegalArgumentException e){
				throw new AoiStatusException(StatusCode._401);
			}
			String value = clintNum.substring(pos+1).trim();
			if(value==null || value.equals("")){
				return null;
			}else if((type==ClientNumberType.Number||type==ClientNumberType.APPID)&&!AoeUtil.isDigits(value)){
				throw new AoiStatusException(StatusCode._406);
			}else{
				return new ClientNumber(type, value);
			}
		}else{
			return null;
		}
	}
}

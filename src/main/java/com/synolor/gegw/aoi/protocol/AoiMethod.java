package com.synolor.gegw.aoi.protocol;

/**
 * The numeric code is independent of the order of declaration. 16 to 19 are unused, and 99 marks
 * an unknown method.
 */
public enum AoiMethod {
	REG(1),
	ACT(2),
	QNUM(3),
	NOTI(4),
	POST(5),
	STAT(6),
	INFO(7),//info
	BYE(8),//bye
	PSTA(9),
	RSP(10),//response
	ACK(11),//ack
	PASS(12),
	LOG(13),//log
	QSP(14),//qsp
	QAOG(15),//qaog
	IRSP(20),//irsp
	PRSP(21),//prsp
	NRSP(22),//nrsp
	UNKNOWN(99);//unknown
	
	private int code;
	
	AoiMethod(int code){
		this.code = code;
	}
	
	public final int getCode(){
		return code;
	}
}

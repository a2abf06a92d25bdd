package com.synolor.gegw.aoi.protocol;

/**
 * REG user type: Mobile is sent as TYPE=1 with an IMSI, NoneNumber as TYPE=0.
 */
public enum UserType {
	Mobile,
	NoneNumber
}

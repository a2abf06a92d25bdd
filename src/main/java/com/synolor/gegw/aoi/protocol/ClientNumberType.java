/*
 * The kinds of address ClientNumber accepts; parsing matches these names exactly.
 */
package com.synolor.gegw.aoi.protocol;

public enum ClientNumberType {
	LID,
	Number,
	TOKEN,
	APPID,
	Batch,
	Group
}

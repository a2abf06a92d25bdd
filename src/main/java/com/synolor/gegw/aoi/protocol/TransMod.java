package com.synolor.gegw.aoi.protocol;

/**
 * POST/NOTI transfer mode: Sync is TRANSMOD 0, Async is TRANSMOD 1.
 */
public enum TransMod {
	Sync,
	Async
}

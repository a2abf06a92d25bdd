/*
 * Extends AoiCallback with empty bodies for each overridden callback, so notifications, posted
 * data, init and unregister results, and the given context are all ignored.
 */
package com.bririnix.runmm;

import android.content.Context;

import com.cmcc.aoe.sdk.AoiCallback;

public class YdmmYtCallBack extends AoiCallback {
	@Override
	public void onNotifyData(int result, byte[] datas) {
		
	}

	@Override
	public void onPostData(int requestId, byte[] datas) {
	}

	@Override
	public void onInit(int result, String pid) {
	}

	@Override
	public void onUnregister(int result) {	
	}

	@Override
	public void setContext(Context context) {
	}
}

/*
 * Receives callbacks from the mm purchase SDK. Init results are posted to the IAPHandler as
 * messages with what 10000. A successful purchase passes its pay code to the Unity scene object
 * "Main Camera" through its PayGame method. The download and apply callbacks do nothing.
 */
package com.bririnix.runmm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener{
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private PayActivity context;
	public IAPListener(Context context,IAPHandler iapHandler){
		// The cast means a Context that is not a PayActivity throws ClassCastException here.
		this.context=(PayActivity)context;
		this.iapHandler = iapHandler;
	}
	@Override
	public void onAfterApply() {
		
	}

	@Override
	public void onAfterDownload() {
		
	}

	@Override
	public void onBeforeApply() {
		
	}

	@Override
	public void onBeforeDownload() {
		
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "购买成功";
		iapHandler.obtainMessage(10001);
		// Codes 102 and 104 are the only ones treated as success; any other code prints the SDK's
		// reason text instead.
		if(code == 102 || code == 104) {
			if(arg1 != null) {
				// The pay code is read from the "Paycode" key of the result map, so a null map
				// skips the Unity call.
				String msgInfo=(String) arg1.get("Paycode");
				UnityPlayer.UnitySendMessage("Main Camera", "PayGame", msgInfo);
			}
		} else {
			result = "" + Purchase.getReason(code);
		}
		System.out.println(result);
	}
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// what 10000 lets the handler pick out init results, and msg.obj carries the status text.
		Message msg = iapHandler.obtainMessage(10000);
		String result = "载入成功" +Purchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
	}
	@Override
	public void onQueryFinish(int code, HashMap arg1) {

	}
	@Override
	public void onUnsubscribeFinish(int code) {
		String result="" + Purchase.getReason(code);
		System.out.println(result);
	}
}

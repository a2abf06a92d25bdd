package com.cmcc.aoe.sdk;

import android.content.Context;

/**
 * What an app hands to AoiSDK.init: the push service's answers reach it on the app's main thread.
 */
public abstract class AoiCallback {
	/**
	 * Each answer carries a result code. AoiSDK.isSuccess counts only 200 as success.
	 */
	public abstract void onInit(int result, String token);

	public abstract void onNotifyData(int result, byte[] data);

	public abstract void onPostData(int result, byte[] data);

	public abstract void onUnregister(int result);

	/**
	 * How an instance made from the class named in the manifest gets its context.
	 */
	public abstract void setContext(Context context);
}

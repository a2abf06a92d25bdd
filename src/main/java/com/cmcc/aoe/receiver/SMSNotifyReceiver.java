/*
 * Handles a tap on the notification posted by SMSDataReceiver. For type "3" it opens the url in a
 * viewer, and for any other type it launches this app. It then caches an "08" record with the
 * current time and msgid under the account's token. Any exception, such as a null url or no launch
 * intent, is caught and printed, which also skips the record.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AccountInfo;
import unnamed.AoeUtil;

public class SMSNotifyReceiver extends BroadcastReceiver {
	/**
	 * One formatter is reused across calls; SimpleDateFormat keeps mutable state, so it must not
	 * be shared with other threads.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if ("com.aoe.action.SMSNotify".equals(action)) {
				String appid = intent.getStringExtra("appid");
				String msgid = intent.getStringExtra("msgid");
				String type = intent.getStringExtra("type");
				String url = intent.getStringExtra("url");
				Log.e("TestSMSWakeupReciever", "url>>>>>>>>>>" + url);
				if ("3".equals(type)) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} else {
					PackageManager packageManager = context.getPackageManager();
					Intent i = packageManager.getLaunchIntentForPackage(context.getPackageName());
					// NEW_TASK is needed because the activity is started from a receiver context,
					// not from an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

				AccountInfo mAccountInfo = AoeUtil.getInstance(context).findByAppId(appid);
				String mToken = "";
				
				if (mAccountInfo != null)
					mToken = mAccountInfo.getToken();
				
				String mMsgSystemTime = dateFormat.format(new Date(System.currentTimeMillis()));

				// "08" sets this opened record apart from the "07" received record that
				// SMSDataReceiver caches for the same msgid.
				String mPushMessage = AoeUtil.joinWithPipe(new String[]{"08", mMsgSystemTime, msgid});

				if (!"".equals(mPushMessage)) {
					AoeUtil.saveToCache(appid, mToken, mPushMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Handles a tapped push notification. It first broadcasts a delivery report with the ids and a
 * timestamp. It then acts on the pushType extra: it opens this app, opens a URL, launches a named
 * component of another package, or shows the MessageAlert dialog. Intents without an appId are
 * ignored entirely. A pushType matching none of the four NotiTypes values only sends the report
 * and logs.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.util.Log;

import java.util.Date;

import unnamed.TimestampFormatter;
import unnamed.NotiTypes;

public class NotifyCationReceiver extends BroadcastReceiver {
	private String tag = "NotifyCationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The appId is required because it identifies both the report and the target; without it
		// nothing is reported or opened.
		if (intent == null || intent.getStringExtra("appId") == null)
			return;

		int msgType = intent.getIntExtra("pushType", 0);
		String appId = intent.getStringExtra("appId");
		String taskId = intent.getStringExtra("taskId");
		String msgId = intent.getStringExtra("msgId");

		String dateStr = TimestampFormatter.format(new Date(System
				.currentTimeMillis()));

		// Ack
		Intent report = new Intent("com.cmcc.aoe.business.report");
		// Key "01" marks this kind of report; the value extra is set only when formatting the
		// current time gave a non-null string.
		report.putExtra("key", "01");
		report.putExtra("appId", appId);
		report.putExtra("taskId", taskId);
		report.putExtra("msgId", msgId);
		if (dateStr != null)
			report.putExtra("value", dateStr);

		context.sendBroadcast(report);

		Log.showTestInfo(tag, "msg type is:" + msgType);
		Log.showTestInfo(tag, "msg id:" + msgId);
		Log.showTestInfo(tag, "task id:" + taskId);

		// Absent pushType defaults to 0 and falls through every branch below unless a NotiTypes
		// value equals 0.
		if (msgType == NotiTypes.PUSH_TYPE_OPEN_APP.intValue()) {
			PackageManager packageManager = context.getPackageManager();
			Intent i = packageManager.getLaunchIntentForPackage(context
					.getPackageName());
			context.startActivity(i);
			
		} else if (msgType == NotiTypes.PUSH_TYPE_OPEN_URL.intValue()) {
			String url = intent.getStringExtra("url");

			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} else if (msgType == NotiTypes.PUSH_TYPE_OPEN_PACKAGE.intValue()) {
			try {
				String url = intent.getStringExtra("url");
				String pkg = intent.getStringExtra("package");

				// Here the url extra is used as the activity class name inside the given package;
				// the try block keeps a bad package, class or missing activity from escaping
				// onReceive.
				ComponentName cn = new ComponentName(pkg, url);
				Intent it = new Intent();
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setComponent(cn);
				context.startActivity(it);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (msgType == NotiTypes.PUSH_TYPE_DIALOG.intValue()) {
			Intent newIntent = new Intent();
			// MULTIPLE_TASK together with NEW_TASK lets each dialog push open in its own task
			// instead of bringing an existing one forward.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			newIntent.setClass(context, MessageAlert.class);
			
			newIntent.putExtra("url", intent.getStringExtra("url"));
			newIntent.putExtra("dialogTitle", intent.getStringExtra("dialogTitle"));
			newIntent.putExtra("dialogMsg", intent.getStringExtra("dialogMsg"));
			newIntent.putExtra("loadTitle", intent.getStringExtra("loadTitle"));
			newIntent.putExtra("leftButton", intent.getStringExtra("leftButton"));
			newIntent.putExtra("rightButton", intent.getStringExtra("rightButton"));
			
			newIntent.putExtra("taskId", taskId);
			newIntent.putExtra("msgId", msgId);
			newIntent.putExtra("appId", appId);
			
			context.startActivity(newIntent);
		}
	}
}

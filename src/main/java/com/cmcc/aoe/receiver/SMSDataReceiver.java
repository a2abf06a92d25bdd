/*
 * Turns an incoming data SMS into a status-bar notification for this app's push account. The PDUs
 * are decoded, their user data joined as UTF-8 text and split on '|' into appid, msgid, title,
 * text, type and an optional url. Only when the appid matches AoeUtil.getAoeAppId does it post a
 * notification whose tap broadcasts com.aoe.action.SMSNotify with those fields. It then caches a
 * "07" record with the current time and msgid.
 */
package com.cmcc.aoe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AccountInfo;
import unnamed.AoeUtil;

public class SMSDataReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("TestSMSWakeupReciever", "action:" + action);

		handleSms(context, intent);
	}

	private void handleSms(Context context, Intent intent) {
		String appid = null;
		String msgid = null;
		String type = null;
		String url = null;
		String title = null;
		String text = null;
		// The pdus extra holds one byte array per SMS part; a multi-part message arrives as
		// several entries decoded in order.
		Object pduObjects[] = (Object[]) intent.getSerializableExtra("pdus");
		byte pdus[][] = new byte[pduObjects.length][];
		for (int i = 0; i < pduObjects.length; i++)
			pdus[i] = (byte[]) pduObjects[i];

		byte pduCopies[][] = new byte[pdus.length][];
		int count = pduCopies.length;
		SmsMessage messages[] = new SmsMessage[count];
		for (int i = 0; i < count; i++) {
			pduCopies[i] = pdus[i];
			messages[i] = SmsMessage.createFromPdu(pduCopies[i]);
		}

		String ret = null;
		for (int i = 0; i < messages.length; i++) {
			String s = messages[i].getOriginatingAddress();
			Log.e("TestSMSWakeupReciever", "sms sender number>>>>>>>>>>: " + s);
			try {
				// Parts are appended in arrival order; a part that throws while decoding is left
				// out and the others still join.
				ret = (ret == null ? "" : ret) + new String(messages[i].getUserData(), "UTF-8"); 
				Log.e("TestSMSWakeupReciever", "UserData>>>>>>>>>>: " + ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (ret != null) {
			String[] messageArray = ret.split("\\|");
			// At least five fields are needed: "A|M|T|B|3|u" gives appid A, msgid M, title T, text
			// B, type 3 and url u, while four fields leave appid null so nothing is posted.
			if (messageArray != null && messageArray.length > 4) {
				appid = messageArray[0];
				msgid = messageArray[1];
				title = messageArray[2];
				text = messageArray[3];
				type = messageArray[4];
				if (messageArray.length > 5)
					url = messageArray[5];
				Log.e("TestSMSWakeupReciever", "appid:" + appid);
				Log.e("TestSMSWakeupReciever", "msgid:" + msgid);
				Log.e("TestSMSWakeupReciever", "title:" + title);
				Log.e("TestSMSWakeupReciever", "text:" + text);
				Log.e("TestSMSWakeupReciever", "type:" + type);
				Log.e("TestSMSWakeupReciever", "url:" + url);
			}

			/* 获取appid, 通知 */
			if (appid != null && AoeUtil.getAoeAppId(context).equals(appid)) {
				Intent notificationIntent = new Intent();
				// SMSNotifyReceiver handles this action, opening the url for type 3 and the app
				// otherwise.
				notificationIntent.setAction("com.aoe.action." + "SMSNotify");
				notificationIntent.putExtra("appid", appid);
				notificationIntent.putExtra("msgid", msgid);
				notificationIntent.putExtra("type", type);
				notificationIntent.putExtra("url", url);
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = AoeUtil.getAppIcon(context, appid);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, title, when);

				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// A random request code in 0..999 with FLAG_CANCEL_CURRENT gives each notification
				// its own PendingIntent; only a colliding code cancels an earlier one's extras.
				int requestCode = (int) (Math.random() * 1000.0);
				PendingIntent contentIntent = PendingIntent.getBroadcast(
						context, requestCode, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(context, title, text,
						contentIntent);

				// The notification id is also random in 0..999, so separate messages stack instead
				// of replacing each other unless two ids coincide.
				int id = (int) (Math.random() * 1000.0);
				nm.notify(id, notification);

				// Without a stored account the token stays empty and the record is still cached.
				AccountInfo mAccountInfo = AoeUtil.getInstance(context).findByAppId(appid);
				String mToken = "";
				
				if (mAccountInfo != null)
					mToken = mAccountInfo.getToken();
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String mMsgSystemTime = dateFormat.format(new Date(System.currentTimeMillis()));

				// The record combines type code "07", the current time as yyyyMMddHHmmss and the
				// msgid; it is cached only when joinWithPipe returns a non-empty string.
				String mPushMessage = AoeUtil.joinWithPipe(new String[]{"07", mMsgSystemTime, msgid});

				if (!"".equals(mPushMessage)) {
					AoeUtil.saveToCache(appid, mToken, mPushMessage);
				}

			}

		}
	}
}

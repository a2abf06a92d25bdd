/*
 * Turns report broadcasts into cached pipe-joined log lines and sends the cached log to the
 * gateway. Key "report" uploads at once. Any other key builds a code-specific line with a
 * timestamp and caches it under the app's token, and an upload follows when saveToCache returns 2.
 * uploadLog wraps the log in a packet, offers it to the shared AoeManager send queue, and may flip
 * the service state to start sending.
 */
package com.cmcc.aoe.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AccountInfo;
import unnamed.AoeEvent;
import unnamed.AoeManager;
import unnamed.AoeUtil;
import unnamed.AoiMessageBuilder;
import unnamed.FileCache;
import unnamed.Packet;
import unnamed.QueuedMessage;

public class BusinessReceiver extends BroadcastReceiver {

	/**
	 * External storage root plus "/business.txt", computed once when the class loads.
	 */
	public static final String reportFilePath = Environment.getExternalStorageDirectory().getPath() + "/business.txt";

	private static String tag = "BusinessReceiver";

	private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.showTestInfo(tag, "onReciever");

		if (intent == null || !"com.cmcc.aoe.business.report".equals(intent.getAction())) {
			return;
		}

		String key = intent.getStringExtra("key");

		if ("report".equals(key)) {
			uploadLog(context);
			return;
		}

		String value = intent.getStringExtra("value");
		String appId = intent.getStringExtra("appId");
		String taskId = intent.getStringExtra("taskId");
		try {
			if (taskId == null) {
				taskId = "";
			}
			// 时间
			String DT = df.format(new Date(System.currentTimeMillis()));
			AoeUtil aoeUtil = AoeUtil.getInstance(context);
			AccountInfo accountInfo = aoeUtil.findByAppId(appId);
			String token = "";
			if (accountInfo != null) {
				token = accountInfo.getToken();
			}
			String reportData = "";

			// Codes "02", "04" and "06" give key|time, "01" adds the task id (empty if absent) and
			// "03" adds value. Any other code leaves reportData empty, so nothing is cached. A
			// null key throws here and ends in the catch below.
			if (key.equals("01") || key.equals("02")
					|| key.equals("06")) {
				if (key.equals("02") || key.equals("06")) {
					reportData = AoeUtil.joinWithPipe(new String[]{key, DT});
				} else {
					reportData = AoeUtil.joinWithPipe(new String[]{key, DT, taskId});
				}
			} else if (key.equals("03")) {
				reportData = AoeUtil.joinWithPipe(new String[]{key, DT, value});
			} else if (key.equals("04")) {
				reportData = AoeUtil.joinWithPipe(new String[]{key, DT});
			}

			FileCache.createRoot();

			// 缓存数据
			if (reportData != null && reportData.length() > 0) {
				if (AoeUtil.saveToCache(appId, token, reportData) == 2) {
					uploadLog(context);
				}
			}
		} catch (Exception e) {
			Log.showTestInfo(tag, "formatUploadData Exception");
		}
	}

	private static void uploadLog(Context context) {
		String log = FileCache.readLog();

		if (log == null || "".equals(log)) {
			return;
		}

		Packet packet = new Packet();
		packet.setPriority("99");
		packet.setAppId("999999999998");
		packet.setContent(log.getBytes());
		packet.setType("log");
		// Pre-increments the shared AoeService counter, so the packet gets the next sequence
		// number, which also becomes the queued message id and log.getBytes uses the platform
		// default charset.
		packet.setSeq(String.valueOf(++AoeService.messageSeq));
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		packet.setPackageName(context.getPackageName());

		QueuedMessage queuedMessage = new QueuedMessage();
		queuedMessage.msgId = packet.getSeq();
		queuedMessage.deadline = packet.getTimeStamp();
		queuedMessage.session = packet;
		queuedMessage.message = new AoiMessageBuilder().build(packet, context);

		AoeManager.sendQueue.offer(queuedMessage);
		// 数据连接未打开但网络可用时,重新触发网络事件以立即外发
		if (AoeManager.stateManager.getState().getEvent() != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN
				&& AoeUtil.isNetworkConnected(context)) {
			// NOT_AVAILABLE is set before NETWORK_AVAILABLE, so the state left behind is the
			// available one.
			AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
			AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_AVAILABLE);
		}

		return;
	}
}

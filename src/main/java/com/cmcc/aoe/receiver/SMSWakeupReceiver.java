/*
 * Responds to a wake-up SMS. If the service already runs it only broadcasts a reconnection
 * request. Otherwise, with a network, it refreshes the version table. When this app is first in
 * that table and gateway ip, port and passkey are all stored, it starts the service and broadcasts
 * ServiceRestartDone.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.util.List;

import unnamed.AoeUtil;
import unnamed.AoeVersion;
import unnamed.AoeVersionDao;
import unnamed.GatewayInfo;

public class SMSWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.showTestInfo("SMSWakeupReceiver", "[Received wake up message] SMS port = 16860");
		if (AoeUtil.isServiceRunning(context)){
			Intent recon = new Intent("com.synolor.aoe.sms.reconnection");
			context.sendBroadcast(recon);
			Log.w("SMSWakeupReceiver", "send broadcast ");
		}else if (AoeUtil.isNetworkConnected(context)){
			Log.showTestInfo("SMSWakeupReceiver", "Network availble");
			
			AoeUtil.refreshServices(context);
			List<AoeVersion> list = AoeVersionDao.getInstance(context).getAllVersions();
			// Only the package first in the refreshed order starts the service, so other apps
			// receiving the same SMS stay idle.
			if (list.size() > 0 && list.get(0).getPkgName().equals(context.getPackageName())){
				GatewayInfo info = AoiPushSetting.readAoiGwInfo(context);
				String ip = info.ip;
				String port = info.port;
				if (ip == null || port == null||AoiPushSetting.readAoiGwPasskey(context)==null)
					return;
				AoeUtil.startService(context, list.get(0).getPkgName(), list.get(0).getServiceName());
				Intent tempIntent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
				tempIntent.putExtra("rebind_aoe_version", list.get(0));
				context.sendBroadcast(tempIntent);
				Log.w("SMSWakeupReceiver", "on Receiver start service");
			}
		}else{
			Log.showTestInfo("SMSWakeupReceiver", "Network is not availble server don't run");
		}
		// Aborting stops lower-priority receivers from getting this ordered broadcast; the early
		// return above is the one path that skips it.
		this.abortBroadcast();
	}
}

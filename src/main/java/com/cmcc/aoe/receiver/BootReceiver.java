/*
 * Reacts to two system broadcasts: after boot it asks AoeUtil to reconnect, and when the user
 * unlocks the device it tries to bind, falling back to a package-connect broadcast if binding
 * fails.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

import unnamed.AoeUtil;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)){
			AoeUtil.reconnect(context);
			
			Log.showTestInfo("BootReceiver", "Received boot_completed events");
		}
		if (Intent.ACTION_USER_PRESENT.equals(action)){
			if (!AoeUtil.tryBind(context))
				context.sendBroadcast(new Intent("com.synolor.aoe.package.connect"));
			Log.showTestInfo("BootReceiver", "ACTION_USER_PRESENT");
		}
	}

}

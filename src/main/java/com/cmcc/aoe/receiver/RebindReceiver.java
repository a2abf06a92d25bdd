/*
 * Any broadcast delivered here, whatever its action, starts BindAoeService from this app; the
 * intent's contents are not inspected.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.util.Log;

public class RebindReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("RebindReceiver", "on Receiver start BindAoeService");
		Intent service = new Intent(context, BindAoeService.class);
		context.startService(service);
	}
}

/*
 * Broadcast receiver that, for any intent it receives, starts BindAoeService with the receiving
 * context and ignores the intent's action and extras.
 */
package com.bririnix.runmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;

public class RebindReceiver extends BroadcastReceiver {

	public RebindReceiver() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, BindAoeService.class);
		context.startService(service);
	}
	
	
}

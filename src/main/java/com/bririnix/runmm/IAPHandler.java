package com.bririnix.runmm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows on the main thread what IAPListener reports: what 10000 is the init result, whose text is
 * shown as a toast.
 */
public class IAPHandler extends Handler {
	private final Context context;

	/**
	 * Bound to the main looper, so the toast shows on the UI thread whatever thread sends the
	 * message.
	 */
	public IAPHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10000) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}

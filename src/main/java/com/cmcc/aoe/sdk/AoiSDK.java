/*
 * Connects an app to a push service found on the device and holds the state that the helper
 * classes share. init stores the context, app id and callbacks, registers a receiver for restart
 * and unbind broadcasts, refreshes the known services and binds to the first one listed.
 * SdkMessageHandler, AoiServiceConnection and ServiceRebindReceiver are built with this instance
 * and reach its fields through the static accessors. The service messenger is set through
 * setServiceMessenger and cleared by unbind. post sends on that messenger, so it can only be used
 * after a bind has completed.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.util.Log;

import java.util.List;

import unnamed.AoeUtil;
import unnamed.AoeVersion;
import unnamed.AoeVersionDao;
import unnamed.AoiServiceConnection;
import unnamed.SdkMessageHandler;
import unnamed.ServiceRebindReceiver;

/**
 * 轻量级客户端: binds an app to the highest AOE push service on the device and passes the
 * service's answers to the app's AoiCallback.
 */
public class AoiSDK {
	private Context context;
	private String appId;
	private AoiCallback callback;
	private AoiCallback taskCallback;
	private Messenger serviceMessenger;
	/**
	 * Replies from the service come back through this messenger, because post attaches it as
	 * replyTo.
	 */
	private Messenger replyMessenger = new Messenger(new SdkMessageHandler(this, (byte) 0));
	private AoiServiceConnection connection = new AoiServiceConnection(this);

	public void init(Context context, String appId, AoiCallback callback) {
		this.context = context;
		this.appId = appId;
		this.callback = callback;
		// The app may name a second callback class. If no name is given, no task callback is made.
		// If the class cannot be loaded or instantiated, the error is printed and taskCallback
		// stays null.
		String second = AoeUtil.getAoiSecondCallback(context);
		if (second != null) {
			try {
				this.taskCallback = (AoiCallback) Class.forName(second).newInstance();
				this.taskCallback.setContext(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cmcc.aoe.service.ServiceRestartDone");
		filter.addAction("com.cmcc.aoe.service.ServiceUnbind");
		// Listens for the service's restart-done and unbind broadcasts; the receiver is handed
		// this instance.
		context.registerReceiver(new ServiceRebindReceiver(this, (byte) 0), filter);

		// The service list is refreshed before it is read, so the bind uses the current entries.
		// With an empty list nothing is bound and serviceMessenger stays null.
		AoeUtil.refreshServices(context);
		List<AoeVersion> versions = AoeVersionDao.getInstance(context).getAllVersions();
		if (versions.size() > 0) {
			bind(versions.get(0));
		} else {
			Log.showTestInfo("AoiSDK", "no AOE service found");
		}
	}

	/**
	 * Sends data up to the app's server through the gateway; the answer comes to onPostData.
	 */
	public void post(byte[] data) throws RemoteException {
		Bundle bundle = new Bundle();
		bundle.putString("appid", this.appId);
		bundle.putByteArray("postData", data);
		// Message code 8 with both args zero; the app id and the data travel in the bundle.
		Message message = Message.obtain(null, 8, 0, 0);
		message.replyTo = this.replyMessenger;
		message.setData(bundle);
		// Throws NullPointerException while serviceMessenger is null, which is the case before it
		// is set and after unbind.
		this.serviceMessenger.send(message);
	}

	public void dataReport(String key, String value) {
		Intent intent = new Intent("com.cmcc.aoe.business.report");
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("appId", this.appId);
		// Goes out as a broadcast rather than through the bound messenger, so it works without a
		// connection.
		this.context.sendBroadcast(intent);
	}

	private void bind(AoeVersion version) {
		Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");
		// The component comes from the version record, so only that package's service is bound.
		intent.setClassName(version.getPkgName(), version.getServiceName());
		this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only code 200 counts as success; the sdk argument is not read.
	 */
	public static boolean isSuccess(AoiSDK sdk, int errorCode) {
		return errorCode == 200;
	}

	public static Context getContext(AoiSDK sdk) {
		return sdk.context;
	}

	public static String getAppId(AoiSDK sdk) {
		return sdk.appId;
	}

	public static AoiCallback getCallback(AoiSDK sdk) {
		return sdk.callback;
	}

	public static AoiCallback getTaskCallback(AoiSDK sdk) {
		return sdk.taskCallback;
	}

	public static Messenger getReplyMessenger(AoiSDK sdk) {
		return sdk.replyMessenger;
	}

	public static Messenger getServiceMessenger(AoiSDK sdk) {
		return sdk.serviceMessenger;
	}

	public static void setServiceMessenger(AoiSDK sdk, Messenger messenger) {
		sdk.serviceMessenger = messenger;
	}

	/**
	 * Drops any current binding first, then binds to the version carried in the intent's
	 * rebind_aoe_version extra.
	 */
	public static void rebind(AoiSDK sdk, Intent intent) {
		unbind(sdk);
		sdk.bind((AoeVersion) intent.getSerializableExtra("rebind_aoe_version"));
	}

	public static void unbind(AoiSDK sdk) {
		try {
			// unbindService throws IllegalArgumentException when the connection is not bound.
			// Ignoring it lets unbind be called at any time, and the messenger is cleared either
			// way.
			sdk.context.unbindService(sdk.connection);
		} catch (IllegalArgumentException e) {
			// not bound
		}
		sdk.serviceMessenger = null;
	}
}

package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

/**
 * Connects an app to the push service off the caller's thread: starts the highest service, or
 * asks the running one to connect.
 */
public final class ConnectTask extends Thread {
	private Context context;
	private String appId;

	public ConnectTask(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public final void run() {
		Log.showTestInfo("ConnectTask", "connect for " + this.appId);
		// When tryBind returns false, the connect broadcast is sent instead. ConnectionReceiver
		// turns it into a reconnect on the service handler.
		if (!AoeUtil.tryBind(this.context)) {
			this.context.sendBroadcast(new Intent("com.synolor.aoe.package.connect"));
		}
	}
}

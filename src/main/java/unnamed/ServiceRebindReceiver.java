/*
 * Broadcast receiver that keeps an SDK's service binding in step with the service. A restart-done
 * broadcast rebinds the SDK using the received intent, and an unbind broadcast unbinds it. Any
 * other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.sdk.AoiSDK;
import com.cmcc.aoe.util.Log;

public final class ServiceRebindReceiver extends BroadcastReceiver {
	private AoiSDK sdk;

	private ServiceRebindReceiver(AoiSDK s) {
		this.sdk = s;
	}

	public ServiceRebindReceiver(AoiSDK s, byte flag) {
		this(s);
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.cmcc.aoe.service.ServiceRestartDone".equals(action)) {
			Log.showTestInfo("AoiSDK",
					"RebindReceiver rebind package name is:" + AoeUtil.getAoeAppId(AoiSDK.getContext(sdk)));
			AoiSDK.rebind(this.sdk, intent);
		} else if ("com.cmcc.aoe.service.ServiceUnbind".equals(action)) {
			Log.showTestInfo("AoiSDK",
					"RebindReceiver unbind package name is:" + AoeUtil.getAoeAppId(AoiSDK.getContext(sdk)));
			AoiSDK.unbind(this.sdk);
		}
	}
}

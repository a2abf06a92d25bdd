/*
 * Maps each broadcast action to a change in the service's state. Sleep alarms cancel the matching
 * alarm on the socket client, and the DNS and passkey ones also move the state manager back to
 * that step. Timeout alarms turn a task that is still stored into a socket timeout. Connectivity
 * changes and connect requests post message 0 to the service's handler. The state lives in
 * AoeService's statics and in AoeManager.stateManager, which are shared with the rest of the
 * service.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.util.Log;

import java.util.Date;

/**
 * The service's receiver for network changes, its sleep and timeout alarms and the reconnect
 * requests of the other receivers (AoeService.registerReceivers lists the actions).
 */
public final class ConnectionReceiver extends BroadcastReceiver {
	private AoeService service;

	public ConnectionReceiver(AoeService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.showTestInfo("ConnectionReceiver", "onReceive " + action);
		StatusMachine machine = AoeService.getSockClient(this.service);
		if ("com.synolor.aoe.dns.sleep".equals(action)) {
			// The socket client can be null, so the alarm is cancelled only when one exists; the
			// state change below happens regardless.
			if (machine != null) {
				machine.cancelDnsAlarm();
			}
			// Push is resumed before DNS registration starts again.
			AoeService.pushPaused = false;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REGING);
		} else if ("com.synolor.aoe.pass.sleep".equals(action)) {
			if (machine != null) {
				machine.cancelPasskeyAlarm();
			}
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GETTING);
		} else if ("com.synolor.aoe.nocard.sleep.closed".equals(action)) {
			if (machine != null) {
				machine.cancelNoCardAlarm();
			}
		} else if ("com.synolor.aoe.prod.wakeupsys.allregtimeout".equals(action)
				|| "com.synolor.aoe.prod.wakeupsys.timeout".equals(action)) {
			// The registration or heartbeat task still stored has had no answer: a socket timeout.
			String type = "com.synolor.aoe.prod.wakeupsys.timeout".equals(action) ? "heart" : "reg";
			// The timeout action maps to the "heart" task and allregtimeout to "reg". Deleting the
			// task before the state change keeps a second alarm from reporting the same timeout.
			if (RegStore.getInstance(context).findByType(type) != null) {
				RegStore.getInstance(context).deleteByType(type);
				AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED,
						SocketError.AOE_SOCK_TIMEOUT);
			}
		} else if ("com.synolor.aoe.sendMessage".equals(action)) {
			// Pushing starts only when the gateway data connection is open; otherwise the request
			// is dropped, not queued.
			if (AoeManager.stateManager.getState().getEvent() == AoeEvent.AOI_GW_DATA_CONNECTION_OPEN) {
				this.service.startPushThread();
			}
		} else if ("android.intent.action.TIME_TICK".equals(action)) {
			// A link lost in an earlier hour is tried again.
			if (AoeService.linkLost
					&& !AoeService.getHourFormat(this.service).format(new Date()).equals(AoeService.linkLostHour)) {
				// Cleared before the reconnect so that later ticks don't post again. The retry
				// happens on the first tick whose formatted hour differs from the stored one.
				AoeService.linkLost = false;
				this.service.handler.sendEmptyMessage(0);
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| "com.synolor.aoe.sms.reconnection".equals(action)
				|| "com.synolor.aoe.package.connect".equals(action)
				|| "com.synolor.aoe.user.present.connect".equals(action)) {
			// All four actions share one reconnect path, message 0 on the service's handler.
			this.service.handler.sendEmptyMessage(0);
		}
	}
}

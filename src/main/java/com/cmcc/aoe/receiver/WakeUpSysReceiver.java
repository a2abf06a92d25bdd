/*
 * Handles two broadcasts for the gateway connection. On wakeupsys it records a "heart" packet and
 * sends an ACT heartbeat through the live GatewayConnection. It then arms a repeating wakeup alarm
 * that fires the wakeupsys.timeout broadcast every unHeartInterval milliseconds. On nocard.sleep,
 * unless the state is already AOI_GW_DATA_CONNECTION_OPEN, it moves to registering or registration
 * timeout depending on the network and announces nocard.sleep.closed.
 */
package com.cmcc.aoe.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.ACT;
import com.synolor.gegw.aoi.protocol.factory.BaseFactory;

import unnamed.AoeEvent;
import unnamed.AoeManager;
import unnamed.AoeUtil;
import unnamed.GatewayConnection;
import unnamed.Packet;
import unnamed.RegStore;

public class WakeUpSysReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String flag = intent.getStringExtra("com.synolor.aoe.prod.wakeupsys");
		Log.showTestInfo("WakeUpSysReceiver", "onReceive " + flag);
		String action = intent.getAction();
		if ("com.synolor.aoe.prod.wakeupsys".equals(action)){
			// The static instance is null when no connection exists, and then the whole heartbeat
			// is skipped.
			GatewayConnection connection = GatewayConnection.instance;
			if (connection != null){
				Intent sendIntent = null;
				String command = "heart";

				Packet mPacket = new Packet();
				mPacket.setType(command);
				mPacket.setTimeStamp(AoeUtil.currentTimeStamp());
				// Deleting before inserting leaves a single pending "heart" record in RegStore for
				// the reply to clear.
				RegStore.getInstance(connection.getContext()).deleteByType(command);
				RegStore.getInstance(connection.getContext()).insert(mPacket);
				// "heart" is recorded before the ACT goes out, so that a quick ACT RSP finds it to clear
				ACT packet = new ACT();
				packet.setMSEQ(BaseFactory.getM_SEQ());
				connection.sendWithFallback(packet, 10000L, null);

				sendIntent = new Intent("com.synolor.aoe.prod.wakeupsys.timeout");

				sendIntent.putExtra("com.synolor.aoe.prod.wakeupsys.timeout", command);
				// Request code 0 and the same action make this PendingIntent match the one from
				// earlier heartbeats, so the cancel below removes the previously armed alarm.
				connection.unHeartIntent = PendingIntent.getBroadcast(
						connection.getContext(), 0, sendIntent, 0);

				connection.unHeartAlarm = (AlarmManager) connection.getContext()
						.getSystemService(Context.ALARM_SERVICE);
				connection.unHeartAlarm.cancel(connection.unHeartIntent);
				// ELAPSED_REALTIME_WAKEUP wakes the device; with an interval of 60000 ms the
				// timeout fires at +60 s, +120 s and so on, until the next heartbeat cancels and
				// re-arms it.
				connection.unHeartAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime()
								+ connection.unHeartInterval,
						connection.unHeartInterval, connection.unHeartIntent);
			}
		}else if ("com.synolor.aoe.nocard.sleep".equals(action)){
			// An open data connection means the gateway link is up, so the sleep event leaves the
			// state untouched and sends nothing.
			AoeEvent event = AoeManager.stateManager.getState().getEvent();
			if (event != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN) {
				if (AoeUtil.isNetworkConnected(context))
					AoeManager.stateManager
							.setServiceState(AoeEvent.AOI_GW_REGING);
				else
					AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
				// The closed broadcast goes out only after the state was changed, never when the
				// connection was open.
				context.sendBroadcast(new Intent(
						"com.synolor.aoe.nocard.sleep.closed"));
			}
			Log.showTestInfo("WakeUpSysReceiver",
					"<<<<<<<<<onReceive>>>>>>>>> sleep");
		}
	}
}

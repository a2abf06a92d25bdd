/*
 * Checks the wakeup receiver on its own port. When a process with the push service's name is
 * running, the wakeup SMS only makes it broadcast a reconnection. Otherwise, with the gateway
 * address and passkey stored, it starts the push service and ends with a restart-done broadcast
 * carrying this app's version.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.aoe.ds.AoiPushSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AoeVersion;
import unnamed.GatewayInfo;

@RunWith(RobolectricTestRunner.class)
public class SMSWakeupReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@org.junit.Before
	public void registerAsManifest() {
		SmsPdu.registerAsManifest(app);
	}

	private List<String> wake() {
		// Earlier broadcasts are dropped, so the returned actions hold only this wakeup's,
		// starting with the SMS itself.
		shadowOf(app).clearBroadcastIntents();
		app.sendOrderedBroadcast(SmsPdu.dataSms(16860, "wake".getBytes()), null);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		return actions;
	}

	@Test
	public void wakeupSmsReconnectsARunningServiceElseStartsItWhenTheGatewayIsKnown() {
		ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo aoe = new ActivityManager.RunningAppProcessInfo();
		aoe.processName = "com.cmcc.aoe.AOEService";
		shadowOf(am).setProcesses(Collections.singletonList(aoe));
		assertEquals("[android.intent.action.DATA_SMS_RECEIVED, com.synolor.aoe.sms.reconnection]",
				wake().toString());

		// Renaming the one running process leaves no push service process, which sends the next
		// wakeup down the start path.
		aoe.processName = app.getPackageName();
		AoiPushSetting.updateAoiGwInfo(new GatewayInfo("127.0.0.1", "1", "2", null), app);
		AoiPushSetting.updateAoiGwPasskey(app, "0123456789abcdef");
		List<String> actions = wake();
		assertEquals("com.cmcc.aoe.service.ServiceRestartDone", actions.get(actions.size() - 1));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.cmcc.aoe.AoeService", started.getComponent().getClassName());
		// The restart-done broadcast is the last one recorded, so its index is the list size minus
		// one.
		assertEquals(app.getPackageName(), ((AoeVersion) shadowOf(app).getBroadcastIntents()
				.get(actions.size() - 1).getSerializableExtra("rebind_aoe_version")).getPkgName());
	}
}

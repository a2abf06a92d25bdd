/*
 * Drives the boot and user-present broadcasts through the real receivers under Robolectric and
 * checks what each one starts or sends. A boot broadcast records the boot flag in the push
 * settings and starts the push service. Once the activity manager reports a process with the push
 * service's process name, a user-present broadcast starts nothing and instead broadcasts a connect
 * request.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.cmcc.aoe.ds.AoiPushSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Test
	public void bootStartsTheHighestServiceAndUserPresentAsksARunningOneToConnect() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before any effect is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, AoiPushSetting.readBootComplete(app));
		assertEquals("com.cmcc.aoe.AoeService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningAppProcessInfo aoe = new ActivityManager.RunningAppProcessInfo();
		aoe.processName = "com.cmcc.aoe.AOEService";
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(aoe));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());
		boolean connect = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			connect |= "com.synolor.aoe.package.connect".equals(i.getAction());
		assertTrue(connect);
	}
}

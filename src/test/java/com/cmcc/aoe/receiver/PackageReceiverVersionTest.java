package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AoeVersion;
import unnamed.AoeVersionDao;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverVersionTest {
	@Test
	public void aHigherServiceVersionTakesOverFromOurs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OtherPackage.registerReceiverAsManifest(app);
		// Robolectric gives every package this build's AoeVer, so this app's row is staged older.
		AoeVersionDao.getInstance(app).insertVersion(new AoeVersion("1.0.0", app.getPackageName(),
				"300008000001", "0", "com.cmcc.aoe.AoeService"));
		app.sendBroadcast(OtherPackage.install(app, "300008000002"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("com.cmcc.aoe.AoeService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("com.other.game.PushService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		assertEquals("[android.intent.action.PACKAGE_ADDED, com.cmcc.aoe.service.ServiceUnbind, "
				+ "com.cmcc.aoe.service.ServiceRestartDone]", actions.toString());
		assertEquals("com.other.game", ((AoeVersion) shadowOf(app).getBroadcastIntents().get(2)
				.getSerializableExtra("rebind_aoe_version")).getPkgName());
	}
}

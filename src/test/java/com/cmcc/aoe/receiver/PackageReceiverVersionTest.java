/*
 * Covers how service versions decide which package runs the push service, and how second app ids
 * from package meta-data reach the gateway. Installing an app whose service version ranks above
 * this app's staged row stops this app's service and starts the other one. It then broadcasts an
 * unbind, followed by a restart-done carrying the winner's version. Version strings rank part by
 * part as numbers. The tests that fill the versions table empty it again because the table
 * outlives a test.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.REG;

import java.util.ArrayList;
import java.util.List;

import unnamed.AoeUtil;
import unnamed.AoeVersion;
import unnamed.AoeVersionDao;
import unnamed.PushHarness;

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
		// The recorded broadcasts are, in order, the test's own package-added intent, the unbind
		// and the restart-done.
		assertEquals("[android.intent.action.PACKAGE_ADDED, com.cmcc.aoe.service.ServiceUnbind, "
				+ "com.cmcc.aoe.service.ServiceRestartDone]", actions.toString());
		assertEquals("com.other.game", ((AoeVersion) shadowOf(app).getBroadcastIntents().get(2)
				.getSerializableExtra("rebind_aoe_version")).getPkgName());
	}

	@Test
	public void versionsRankPartByPartAsNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		AoeVersionDao.getInstance(app).insertVersion(new AoeVersion("1.0.9", "a", "1", "0", "s"));
		AoeVersionDao.getInstance(app).insertVersion(new AoeVersion("1.0.10", "b", "2", "0", "s"));

		// As text, 1.0.10 would sort before 1.0.9; compared as numbers the third parts are 10 and
		// 9, so 1.0.10 comes first in the list.
		assertEquals("1.0.10", ((AoeVersion) AoeVersionDao.getInstance(app).getAllVersions().get(0)).getVersion());
		clearVersions();
	}

	/** The versions table outlives a test with the database helper; the tests that fill it empty it again. */
	private static void clearVersions() {
		AoeVersionDao.dbHelper.getWritableDatabase().delete("versions", null, null);
	}

	@Test
	public void theGatewayRegAcceptsAnAppIdThatEndsAnotherAcceptedId() throws Exception {
		// The ids 1 and 11 are chosen so that one ends the other; the accepted string must still
		// list 11, this app's id and 1.
		OtherPackage.install(RuntimeEnvironment.getApplication(), "1");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(OtherPackage.NAME).applicationInfo.metaData
				.putString("appid_with_aoe_second", "other(11)");
		AoeUtil.refreshServices(RuntimeEnvironment.getApplication());
		PushHarness harness = new PushHarness().start();
		try {
			PushHarness.await(() -> accepted(harness) != null);
			assertEquals("11,300008000001,1,", accepted(harness));
		} finally {
			harness.stop();
			clearVersions();
		}
	}

	/** ACCEPTED of the gateway's first REG that has one: the connection's own REG. */
	private static String accepted(PushHarness harness) {
		// Later REG messages may carry no ACCEPTED, so the first non-null one is taken; null means
		// none has arrived yet, which the await keeps polling on.
		for (IAoiMessage m : harness.gateway.received(AoiMethod.REG)) {
			if (((REG) m).getACCEPTED() != null)
				return ((REG) m).getACCEPTED();
		}
		return null;
	}

	@Test
	public void aPushServiceWithoutMetaDataHasNoSecondAppId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OtherPackage.install(app, "300008000002");
		// With the package's meta-data removed, no second id can be read: the list comes back
		// empty and the lookup returns null.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(OtherPackage.NAME).applicationInfo.metaData = null;

		assertEquals("", AoeUtil.getSecondAppIds(app));
		assertNull(AoeUtil.findAppIdBySecondId("300008000002", app));
	}
}

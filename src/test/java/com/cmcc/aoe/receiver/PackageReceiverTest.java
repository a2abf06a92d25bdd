/*
 * Checks the package receiver end to end against the test harness. Installing another app that
 * carries the push service and is signed the same adds its version row, and once the started
 * service is delivered with flag packageAdd, that app gets a gateway token. Removing the app drops
 * its account and version rows, and once the service is delivered with flag uninstallApp, the app
 * is unregistered: its callback records the unregister and the gateway holds no token for it. The
 * host never runs started services by itself, so each startService is handed to the service's
 * onStart by hand.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountInfo;
import unnamed.AoeUtil;
import unnamed.AoeVersionDao;
import unnamed.PushHarness;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
	private PushHarness harness;

	@Before
	public void setUp() throws Exception {
		// Signs this app before the harness starts, since install gives the other package these
		// same signatures.
		OtherPackage.signThisApp(RuntimeEnvironment.getApplication());
		harness = new PushHarness().start();
		OtherPackage.registerReceiverAsManifest(harness.app);
	}

	@After
	public void tearDown() throws Exception {
		harness.stop();
	}

	/** Does the host's part for the startService PackageReceiver made: AoeService.onStart. */
	private void deliverStartedService(String flag) {
		Intent intent = shadowOf(harness.app).getNextStartedService();
		assertEquals("com.cmcc.aoe.AoeService", intent.getComponent().getClassName());
		assertEquals(flag, intent.getStringExtra("flag"));
		harness.service.onStart(intent, 0);
	}

	@Test
	public void anAddedPackageIsRegisteredAndARemovedOneUnregistered() throws Exception {
		harness.register("300008000001");
		// Clears the starts made by registration, so the next started service is the one the
		// package broadcast caused.
		shadowOf(harness.app).clearStartedServices();
		harness.app.sendBroadcast(OtherPackage.install(harness.app, "300008000002"));
		PushHarness.await(() -> shadowOf(harness.app).peekNextStartedService() != null);
		assertEquals("com.other.game", AoeVersionDao.getInstance(harness.app).getByAppId("300008000002").getPkgName());
		deliverStartedService("packageAdd");
		PushHarness.await(() -> AoeUtil.getInstance(harness.app).findByAppId("300008000002").getToken() != null);
		AccountInfo account = AoeUtil.getInstance(harness.app).findByAppId("300008000002");
		assertEquals(harness.gateway.getToken("300008000002"), account.getToken());

		PushHarness.Callback other = harness.register("300008000002");
		shadowOf(harness.app).clearStartedServices();
		harness.app.sendBroadcast(OtherPackage.remove(harness.app));
		PushHarness.await(() -> shadowOf(harness.app).peekNextStartedService() != null);
		assertNull(AoeUtil.getInstance(harness.app).findByPackageName("com.other.game"));
		assertNull(AoeVersionDao.getInstance(harness.app).getByPkgName("com.other.game"));
		deliverStartedService("uninstallApp");
		PushHarness.await(() -> other.calls.contains("unregister 0"));
		assertEquals("[init 0 " + account.getToken() + ", unregister 0]", other.calls.toString());
		assertNull(harness.gateway.getToken("300008000002"));
	}
}

package com.cmcc.aoe.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcc.aoe.sdk.AoiSDK;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.LOG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.AoeEvent;
import unnamed.AoeManager;
import unnamed.FileCache;
import unnamed.PushHarness;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
	private PushHarness harness;

	@Before
	public void setUp() throws Exception {
		harness = new PushHarness().start();
	}

	@After
	public void tearDown() throws Exception {
		harness.stop();
	}

	/** Caches a report record of the registered app, then waits until the LOG number n has come and the cache is empty. */
	private String uploadAfter(Runnable trigger, int n) throws Exception {
		// Waits until the record is cached before firing the trigger, so the upload cannot run
		// ahead of the write.
		PushHarness.await(() -> !FileCache.isEmpty());
		trigger.run();
		// n counts every LOG since the harness started, so each phase passes the running total: 1,
		// 2, then 3.
		PushHarness.await(() -> harness.gateway.received(AoiMethod.LOG).size() >= n && FileCache.isEmpty());
		assertTrue(FileCache.isEmpty());
		List<IAoiMessage> logs = harness.gateway.received(AoiMethod.LOG);
		// Only the newest LOG belongs to the phase that asked for it.
		return new String(((LOG) logs.get(logs.size() - 1)).getContent());
	}

	@Test
	public void cachedReportsReachTheGatewayAsLogAndItsOkEmptiesTheCache() throws Exception {
		harness.register("300008000001");
		AoiSDK game = harness.sdk;
		// Each LOG starts with the appId and its token, each followed by a comma.
		String record = "300008000001," + harness.gateway.getToken("300008000001") + ",";

		// report: both records go up as one LOG
		game.dataReport("01", null);
		game.dataReport("03", "level2");
		String log = uploadAfter(() -> game.dataReport("report", null), 1);
		// Exactly one LOG: both records went up together. The "report" trigger itself is not in
		// it. Records are comma-joined, each as code|14-digit stamp|extra.
		assertEquals(1, harness.gateway.received(AoiMethod.LOG).size());
		assertTrue(log, log.matches(record + "01\\|\\d{14}\\|,03\\|\\d{14}\\|level2"));

		// a successful REG RSP sends what is cached
		game.dataReport("02", null);
		// register throws checked exceptions, which a Runnable cannot.
		log = uploadAfter(() -> {
			try {
				harness.register("300008000002");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 2);
		assertTrue(log, log.matches(record + "02\\|\\d{14}"));

		// gateway link down, network up: report replays the network events and the link comes back
		AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
		harness.service.stopLongIpPush();
		// REG count taken first, so a reconnect shows as a larger count.
		int regs = harness.gateway.received(AoiMethod.REG).size();
		game.dataReport("04", null);
		log = uploadAfter(() -> game.dataReport("report", null), 3);
		assertTrue(log, log.matches(record + "04\\|\\d{14}"));
		assertTrue(harness.gateway.received(AoiMethod.REG).size() > regs);
	}
}

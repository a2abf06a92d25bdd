package com.cmcc.aoe.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.LOG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void reportSendsTheCachedRecordsAsOneLogAndTheGatewaysOkEmptiesTheCache() throws Exception {
		harness.register("300008000001");
		String token = harness.gateway.getToken("300008000001");
		harness.sdk.dataReport("01", null);
		harness.sdk.dataReport("03", "level2");
		PushHarness.await(() -> FileCache.readLog().contains("03|"));

		harness.sdk.dataReport("report", null);
		PushHarness.await(() -> !harness.gateway.received(AoiMethod.LOG).isEmpty() && FileCache.isEmpty());

		assertEquals(1, harness.gateway.received(AoiMethod.LOG).size());
		String log = new String(((LOG) harness.gateway.received(AoiMethod.LOG).get(0)).getContent());
		assertTrue(log, log.matches("300008000001," + token + ",01\\|\\d{14}\\|,03\\|\\d{14}\\|level2"));
		assertTrue(FileCache.isEmpty());
	}
}

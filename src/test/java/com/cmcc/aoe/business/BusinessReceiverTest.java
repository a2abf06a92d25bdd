/*
 * Registers an app id on a new PushHarness for each test and checks what dataReport writes to
 * FileCache's log. The harness is stopped after every test.
 */
package com.cmcc.aoe.business;

import static org.junit.Assert.assertTrue;

import com.cmcc.aoe.sdk.AoiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileCache;
import unnamed.PushHarness;

@RunWith(RobolectricTestRunner.class)
public class BusinessReceiverTest {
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
	public void dataReportCachesOneRecordPerKnownKeyUnderTheAppIdAndNothingForAnUnknownKey() throws Exception {
		harness.register("300008000001");
		AoiSDK game = harness.sdk;
		for (String key : new String[] { "01", "02", "03", "04", "05", "06" }) {
			game.dataReport(key, "v" + key);
		}
		// Waits for key 06, the last one reported, before reading the log.
		PushHarness.await(() -> FileCache.readLog().contains("06|"));

		String dt = "\\d{14}";
		String log = FileCache.readLog();
		// The pattern gives 01 a 14-digit time and an empty value, 03 a time and its value v03,
		// and 02, 04 and 06 a time only; 05 has no record.
		assertTrue(log, log.matches("300008000001," + harness.gateway.getToken("300008000001") + ",01\\|" + dt + "\\|,02\\|" + dt
				+ ",03\\|" + dt + "\\|v03,04\\|" + dt + ",06\\|" + dt));
	}
}

/*
 * Works on the FileCache report log, which is emptied before each test. Records are written
 * through AoeUtil.saveToCache and read back through FileCache. The first test's comments give the
 * byte counts around the 2 KB limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synolor.gegw.aoi.parser.HeaderParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportCacheTest {

	@Before
	public void emptyCache() {
		FileCache.delete();
	}

	/**
	 * Builds n 'x' characters, and each is one byte in the log, so n characters add n bytes.
	 */
	private static String chars(int n) {
		char[] c = new char[n];
		Arrays.fill(c, 'x');
		return new String(c);
	}

	@Test
	public void saveToCacheAnswers0UpTo2KBAnd2PastIt() {
		assertEquals(0, AoeUtil.saveToCache("300008000001", "n", chars(1000))); // file: "300008000001,n," + 1000 = 1015 bytes
		assertEquals(0, AoeUtil.saveToCache("300008000001", "n", chars(1018))); // 1015 + 15 + 1018 = 2048
		assertEquals(2, AoeUtil.saveToCache("300008000001", "n", "1")); // past 2 KB; the record is still kept
		assertTrue(FileCache.readLog().endsWith(",1"));
	}

	@Test
	public void aRefusedLogKeepsTheCacheUnlessItIsPast2KB() throws Exception {
		// No GatewayConnection is passed in; only LOGRSP frames are fed to this processor.
		LongIpPushMessageProcessor processor = new LongIpPushMessageProcessor(null);
		AoeUtil.saveToCache("300008000001", "n", "01|20240101120000|");
		// A LOGRSP with status 400 while the cache is small leaves the record in place.
		processor.process(HeaderParser.parseHeader("LOGRSP AOP/1.0 400 Bad Request\r\nMSEQ: 00000001\r\n\r\n"));
		assertFalse(FileCache.isEmpty());

		// 2048 more characters take the file past 2 KB, so the same refusal now empties the cache.
		AoeUtil.saveToCache("300008000001", "n", chars(2048));
		processor.process(HeaderParser.parseHeader("LOGRSP AOP/1.0 400 Bad Request\r\nMSEQ: 00000002\r\n\r\n"));
		assertTrue(FileCache.isEmpty());
	}
}

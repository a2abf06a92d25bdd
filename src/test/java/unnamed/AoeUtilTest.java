/*
 * Checks two helpers. The SIM check accepts fifteen-digit ids starting 46000 or 46007, and refuses
 * one starting 46001, a fourteen-digit id and an empty string. The token parser splits a two-app
 * token into app id and token pairs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AoeUtilTest {
	@Test
	public void onlyFifteenDigitSubscriberIdsOfTheOperatorsPrefixesAreValid() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AoeUtil.isSimValid("460001234567890", app));
		assertTrue(AoeUtil.isSimValid("460071234567890", app));
		assertFalse(AoeUtil.isSimValid("460011234567890", app));
		// Fourteen digits: the same prefix as the first valid id but one digit short.
		assertFalse(AoeUtil.isSimValid("46000123456789", app));
		assertFalse(AoeUtil.isSimValid("", app));
	}

	@Test
	public void aTwoAppTokenSplitsIntoAppIdAndTokenPairs() {
		assertArrayEquals(new String[][] { { "300008000001", "AB12" }, { "300008000002", "CD34" } },
				AoeUtil.parsePairs("(300008000001,AB12);(300008000002,CD34)"));
	}
}

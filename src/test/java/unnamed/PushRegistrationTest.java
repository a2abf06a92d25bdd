package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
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
	public void initEndsInOnInitWithTheGatewaysTokenForEachApp() throws Exception {
		PushHarness.Callback first = harness.register("300008000001");
		PushHarness.Callback second = harness.register("300008000002");

		assertEquals("[init 0 " + harness.gateway.getToken("300008000001") + "]", first.calls.toString());
		assertEquals("[init 0 " + harness.gateway.getToken("300008000002") + "]", second.calls.toString());
		// After registration, no passkey may be found under the "aoi_server_password" system
		// setting.
		assertNull(Settings.System.getString(harness.app.getContentResolver(), "aoi_server_password"));
	}
}

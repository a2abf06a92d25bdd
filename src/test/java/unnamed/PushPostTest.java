package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.synolor.gegw.aoi.protocol.AoiMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * AoiSDK.post goes up as a gateway POST; its RSP comes back as onPostData, a refusal (the
 * gateway holds no token for the app once it is unregistered) as the failure code -1, and with no
 * gateway address or passkey the post fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPostTest {
	private static final String APP = "300008000001";

	@Test
	public void postsComeBackThroughOnPostDataAndARefusedOneAsFailure() throws Exception {
		final PushHarness harness = new PushHarness().start();
		try {
			final PushHarness.Callback cb = harness.register(APP);
			harness.sdk.post("one".getBytes());
			harness.sdk.post("two".getBytes());
			// calls holds init at 0, then one post per sdk.post, in order.
			awaitCalls(cb, 3);
			assertEquals("[post 0 one, post 0 two]", cb.calls.subList(1, 3).toString());

			// Uninstall through onStart unregisters APP, and the gateway drops its token. The next
			// POST is refused and reaches the callback as -1.
			harness.service.onStart(new Intent().putExtra("flag", "uninstall").putExtra("appId", APP), 2);
			awaitCalls(cb, 4);
			harness.sdk.post("three".getBytes());
			awaitCalls(cb, 5);
			assertEquals("[unregister 0, post -1 three]", cb.calls.subList(3, 5).toString());

			// With the gateway info deleted, the post fails without being sent, so the gateway
			// still counts only 3 POSTs.
			AoiPushSetting.delAOIGwInfo(harness.app);
			harness.sdk.post("four".getBytes());
			awaitCalls(cb, 6);
			assertEquals("post -1 four", cb.calls.get(5));
			assertEquals(3, harness.gateway.received(AoiMethod.POST).size());
		} finally {
			harness.stop();
		}
	}

	private static void awaitCalls(final PushHarness.Callback cb, final int n) throws Exception {
		PushHarness.await(new Callable<Boolean>() {
			public Boolean call() {
				return cb.calls.size() >= n;
			}
		});
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.RSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Gateway NOTIs (one gzip-encoded) reach a bound app as a notification and onNotifyData. */
@RunWith(RobolectricTestRunner.class)
public class PushNotiTest {
	@Test
	public void messageNotiShowsItsNotificationAndSilentOneOnlyReachesTheCallback() throws Exception {
		final PushHarness harness = new PushHarness().start();
		try {
			final PushHarness.Callback cb = harness.register("300008000001");
			String property = PushHarness.base32("{\"title\":\"Sale\",\"text\":\"Half price today\",\"logo\":\"\","
					+ "\"isRing\":false,\"isVibrate\":false,\"taskId\":\"t1\"}");
			// 600 is more than 256, so this body goes out gzip-encoded, and the check on
			// calls.get(2) shows it was decompressed before reaching onNotifyData.
			char[] longBody = new char[600];
			Arrays.fill(longBody, 'x');
			harness.gateway.pushNoti("300008000001", "hello".getBytes(), 0, property);
			harness.gateway.pushNoti("300008000001", new String(longBody).getBytes(), 1, property);
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					// Three entries are expected: index 0 is the init entry from register, then
					// one entry per NOTI.
					return cb.calls.size() == 3 && answers(harness).size() == 2;
				}
			});

			assertEquals("notify 0 hello", cb.calls.get(1));
			assertEquals("notify 0 " + new String(longBody), cb.calls.get(2));
			List<Notification> shown = shadowOf((NotificationManager) harness.app
					.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			assertEquals(1, shown.size());
			assertEquals("Half price today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Each NOTI must be answered with status _200, listed in the order the answers
			// arrived.
			assertEquals("[_200, _200]", answers(harness).toString());
		} finally {
			harness.stop();
		}
	}

	/** The status of each RSP the gateway got for a NOTI. */
	private static List<String> answers(PushHarness harness) {
		// Keeps only RSPs whose from-method is NOTI, so the answers to REG, ACT and other frames
		// are left out.
		List<String> answers = new ArrayList<String>();
		for (IAoiMessage m : harness.gateway.received(AoiMethod.RSP)) {
			if (((RSP) m).getFromMethod() == AoiMethod.NOTI) {
				answers.add(((RSP) m).getStatusCode().name());
			}
		}
		return answers;
	}
}

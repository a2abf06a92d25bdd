package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.receiver.NotifyCationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Tapping a pushed notification reports 01 and opens what its push type names. */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {
	private static final String APP = "300008000001";

	@Test
	public void tappingADialogNotificationOpensMessageAlertWhoseButtonsDownloadOrClose() throws Exception {
		final PushHarness harness = new PushHarness().start();
		try {
			harness.register(APP);
			// pushNoti returns the MSGID, which the report line must end with.
			String msgId = harness.gateway.pushNoti(APP, "body".getBytes(), 6, PushHarness.base32("{\"title\":\"New\",\"text\":\"Tap me\","
					+ "\"logo\":\"\",\"isRing\":false,\"isVibrate\":false,\"taskId\":\"t9\",\"url\":\"http://example.com/a.apk\","
					+ "\"dialogTitle\":\"Update\",\"dialogMsg\":\"Get the new version?\",\"loadTitle\":\"a.apk\","
					+ "\"leftButton\":\"Yes\",\"rightButton\":\"No\"}"));
			final NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).getAllNotifications().size() == 1;
				}
			});
			// Sending the content intent stands in for a tap, and the wait below holds until the
			// log has an entry with code 01.
			shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return FileCache.readLog().contains(",01|");
				}
			});

			// getNextStartedActivity pops the queue, so the alert intent is read once and reused
			// for both activities below.
			Intent alert = shadowOf(harness.app).getNextStartedActivity();
			assertEquals(MessageAlert.class.getName(), alert.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, so its views exist
			// before findViewById.
			MessageAlert confirmed = Robolectric.buildActivity(MessageAlert.class, alert).setup().get();
			int message = confirmed.getResources().getIdentifier("message", "id", confirmed.getPackageName());
			assertEquals("Get the new version?", ((TextView) confirmed.findViewById(message)).getText().toString());
			confirmed.findViewById(confirmed.getResources().getIdentifier("confirm", "id", confirmed.getPackageName()))
					.performClick();
			DownloadManager dm = (DownloadManager) harness.app.getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(dm).getRequestCount());
			assertTrue(confirmed.isFinishing());
			// The whole log must match: the app id, one word field, an 01 entry with a 14-digit
			// time and task id t9, then an 09 entry with a 14-digit time, task id t9 and the
			// MSGID.
			assertTrue(FileCache.readLog(), FileCache.readLog().matches(APP + ",\\w+,01\\|\\d{14}\\|t9,09\\|\\d{14}\\|t9\\|" + msgId));

			// A second MessageAlert built from the same intent tests the "cancle" button on its
			// own.
			MessageAlert cancelled = Robolectric.buildActivity(MessageAlert.class, alert).setup().get();
			cancelled.findViewById(cancelled.getResources().getIdentifier("cancle", "id", cancelled.getPackageName()))
					.performClick();
			assertTrue(cancelled.isFinishing());
			// The count stays at 1, so the cancel button started no download of its own.
			assertEquals(1, shadowOf(dm).getRequestCount());
		} finally {
			harness.stop();
		}
	}

	@Test
	public void tapOpensTheAppTheUrlOrTheNamedActivityByPushType() {
		Context context = RuntimeEnvironment.getApplication();
		NotifyCationReceiver receiver = new NotifyCationReceiver();
		// The first started activity, which comes from push type 2, is expected to be PayActivity
		// even though this intent's url is "unused".
		receiver.onReceive(context, tap(2).putExtra("url", "unused"));
		receiver.onReceive(context, tap(3).putExtra("url", "http://example.com/news"));
		receiver.onReceive(context, tap(5).putExtra("url", "com.bririnix.runmm.PayActivity")
				.putExtra("package", "com.bririnix.runmm"));

		assertEquals("com.bririnix.runmm.PayActivity", next().getComponent().getClassName());
		Intent view = next();
		// Push type 3 must open the url as ACTION_VIEW with that data string.
		assertEquals(Intent.ACTION_VIEW + " http://example.com/news", view.getAction() + " " + view.getDataString());
		// Push type 5 starts the activity whose class name is in url, within the package named in
		// the extra.
		assertEquals("com.bririnix.runmm.PayActivity", next().getComponent().getClassName());
	}

	private static Intent tap(int pushType) {
		// The action ends with the app id, and every tap carries msgId "1".
		return new Intent("com.synolor.receiver.appid." + APP).putExtra("appId", APP).putExtra("pushType", pushType)
				.putExtra("msgId", "1");
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

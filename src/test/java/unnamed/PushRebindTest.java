package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.BindAoeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A NOTI for an app with no bound SDK is kept in aoi_msg and wakes the app, whose
 * RebindReceiver starts BindAoeService; the new binding gets the kept message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRebindTest {
	private static final String APP = "300008000001";

	@Test
	public void keptNotiReachesTheAppOnceBindAoeServiceBindsItAgain() throws Exception {
		final PushHarness harness = new PushHarness().start();
		try {
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					// pushNoti throws IllegalStateException unless some session has a token for
					// the app id, so the push has to wait for this.
					return harness.gateway.getToken(APP) != null;
				}
			});
			harness.gateway.pushNoti(APP, "kept body".getBytes(), 0,
					PushHarness.base32("{\"title\":\"T\",\"text\":\"Kept\",\"logo\":\"\",\"isRing\":true,\"isVibrate\":true}"));
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return notiRows(harness) == 1;
				}
			});
			assertEquals(1, notiRows(harness));
			List<Intent> broadcasts = shadowOf(harness.app).getBroadcastIntents();
			// It is the last broadcast, not just any of them, that must be the rebind wake-up.
			assertEquals("com.aoe.action.WAKEUP_APP_REBIND", broadcasts.get(broadcasts.size() - 1).getAction());

			// getNextStartedService pops the queue of started services, and the rebind receiver's
			// start is expected to be the next entry.
			Intent started = shadowOf(harness.app).getNextStartedService();
			assertEquals(BindAoeService.class.getName(), started.getComponent().getClassName());
			// Robolectric does not run a started service by itself, so the service is built with
			// the popped intent and startCommand runs its onStartCommand.
			Robolectric.buildService(BindAoeService.class, started).create().startCommand(0, 1);
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return notiRows(harness) == 0;
				}
			});

			assertEquals(0, AoiDataMsgDao.getInstance(harness.app).getByAppId(APP).size());
			// sessionMap must hold an entry for the app id once the new binding is made.
			assertNotNull(AoeService.sessionMap.get(APP));
			List<Notification> shown = shadowOf((NotificationManager) harness.app
					.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			assertEquals(1, shown.size());
			assertEquals("Kept", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			harness.stop();
		}
	}

	/**
	 * Only rows of type "notiResp" are counted; other rows for the same app id are ignored.
	 */
	private static int notiRows(PushHarness harness) {
		int n = 0;
		for (Object row : AoiDataMsgDao.getInstance(harness.app).getByAppId(APP)) {
			n += "notiResp".equals(((AoiDataMsg) row).getType()) ? 1 : 0;
		}
		return n;
	}
}

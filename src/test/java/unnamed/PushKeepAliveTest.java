package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.RSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/**
 * The heartbeat alarm sends ACT and records "heart", the ACT RSP clears it so its timeout
 * finds nothing; a BYE from the gateway is answered and closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class PushKeepAliveTest {
	@Test
	public void heartbeatIsAnsweredAndAByeClosesTheConnection() throws Exception {
		final PushHarness harness = new PushHarness().start();
		try {
			harness.register("300008000001");
			// The alarm lookup returns null until the service has scheduled it, so firing it
			// before this wait ends would fail on a null PendingIntent.
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return alarm(harness, "com.synolor.aoe.prod.wakeupsys") != null;
				}
			});
			alarm(harness, "com.synolor.aoe.prod.wakeupsys").send();
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					// Both conditions are awaited together: the ACT is counted as soon as its
					// frame arrives, while the "heart" record is cleared only once the ACT RSP has
					// been handled.
					return harness.gateway.received(AoiMethod.ACT).size() == 1
							&& RegStore.getInstance(harness.app).findByType("heart") == null;
				}
			});
			assertEquals(1, harness.gateway.received(AoiMethod.ACT).size());
			assertNull(RegStore.getInstance(harness.app).findByType("heart"));
			// The timeout alarm fires after the record is gone, and the assertion below requires
			// the connection to stay in EConnected.
			alarm(harness, "com.synolor.aoe.prod.wakeupsys.timeout").send();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ConnectionState.EConnected, GatewayConnection.instance.state);

			harness.gateway.bye();
			PushHarness.await(new Callable<Boolean>() {
				public Boolean call() {
					return byeAnswered(harness) && GatewayConnection.instance.state == ConnectionState.EDisconnected;
				}
			});
			assertTrue(byeAnswered(harness));
			assertEquals(ConnectionState.EDisconnected, GatewayConnection.instance.state);
		} finally {
			harness.stop();
		}
	}

	private static boolean byeAnswered(PushHarness harness) {
		for (IAoiMessage m : harness.gateway.received(AoiMethod.RSP)) {
			if (((RSP) m).getFromMethod() == AoiMethod.BYE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first scheduled alarm whose saved intent carries that action, or null when none
	 * is scheduled yet.
	 */
	private static PendingIntent alarm(PushHarness harness, String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm.operation;
			}
		}
		return null;
	}
}

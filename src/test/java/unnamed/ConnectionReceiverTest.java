/*
 * Drives the service's connection receiver with real broadcasts against the test harness and
 * checks which stage of the gateway link each one restarts. Losing the network moves the state to
 * network-not-available with a socket I/O error. When the network returns, one more REG is sent
 * and the link reopens. The pass and dns sleep alarms and the all-registration timeout each make
 * the gateway receive another message of their kind. The hour tick clears the lost-link flag only
 * once the loss hour has passed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;
import com.synolor.gegw.aoi.protocol.AoiMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's receiver: network lost and back, the sleep alarms, the registration timeout, the hour tick. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {
	private PushHarness harness;

	private void network(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the manager lists is set to the given state, so on disconnect the receiver
		// sees no connected network.
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(state);
		harness.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static AoeEvent event() {
		return AoeManager.stateManager.getState().getEvent();
	}

	/** Broadcasts the action and waits until the gateway has had one more message of the type and the link is open. */
	private void reopens(String action, AoiMethod type) throws Exception {
		int before = harness.gateway.received(type).size();
		harness.app.sendBroadcast(new Intent(action));
		// A new message alone isn't enough: the state must also be back to connection-open before
		// the asserts run.
		PushHarness.await(() -> harness.gateway.received(type).size() > before
				&& event() == AoeEvent.AOI_GW_DATA_CONNECTION_OPEN);
		assertTrue(action, harness.gateway.received(type).size() > before);
		assertEquals(action, AoeEvent.AOI_GW_DATA_CONNECTION_OPEN, event());
	}

	@Test
	public void eachActionRestartsTheStageItNames() throws Exception {
		harness = new PushHarness().start();
		try {
			harness.register("300008000001");

			network(NetworkInfo.State.DISCONNECTED);
			PushHarness.await(() -> event() == AoeEvent.NETWORK_NOT_AVAILABLE);
			assertEquals(ConnectionState.EDisconnected, GatewayConnection.instance.state);
			assertEquals(SocketError.AOE_SOCK_IO_EXCEPTION, AoeManager.stateManager.getState().getSocketError());
			int regs = harness.gateway.received(AoiMethod.REG).size();
			network(NetworkInfo.State.CONNECTED);
			PushHarness.await(() -> event() == AoeEvent.AOI_GW_DATA_CONNECTION_OPEN);
			assertEquals(regs + 1, harness.gateway.received(AoiMethod.REG).size());

			reopens("com.synolor.aoe.pass.sleep", AoiMethod.PASS);
			reopens("com.synolor.aoe.dns.sleep", AoiMethod.REG);
			assertEquals(false, AoeService.pushPaused);
			Packet reg = new Packet();
			reg.setType("reg");
			RegStore.getInstance(harness.app).insert(reg);
			reopens("com.synolor.aoe.prod.wakeupsys.allregtimeout", AoiMethod.REG);

			AoeService.linkLost = true;
			Time lost = new Time();
			lost.set(System.currentTimeMillis());
			// A loss stamped with the current hour makes the tick keep the flag; a stamp from a
			// past hour lets the tick clear it.
			AoeService.linkLostHour = AoeService.formatTimeStamp(lost);
			harness.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("a link lost this hour waits", AoeService.linkLost);
			AoeService.linkLostHour = "2000010100";
			harness.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(false, AoeService.linkLost);
		} finally {
			harness.stop();
		}
	}
}

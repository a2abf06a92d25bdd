package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.synolor.gegw.aoi.parser.HeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the event held by the process-wide state manager, so each assertion sees what the last
	 * processed step set.
	 */
	private static AoeEvent event() {
		return AoeManager.stateManager.getState().getEvent();
	}

	@Test
	public void aDnsAnswerWithoutPortAndAPasskeyAnswerThatIsNot200AreFailures() throws Exception {
		// The AOI header has IP and SSLPORT but no PORT; this must count as a DNS failure and
		// leave no gateway IP stored.
		new InfoProcessor(new GatewayInfoGetter(new ClientConfig(), app))
				.process(HeaderParser.parseHeader("REGRSP AOP/1.0 200 OK\r\nMSEQ: 00000001\r\nAOI: IP=127.0.0.1;SSLPORT=443\r\n\r\n"));
		assertEquals(AoeEvent.AOI_DNS_REG_FAILED, event());
		assertNull(AoiPushSetting.readAoiGwInfo(app).ip);

		// A PASSRSP with status 400 must record AOI_PASSKEY_GET_FAILED and store no passkey.
		new PasskeyMessageProcessor(new PasskeyRegister(new ClientConfig(), app))
				.process(HeaderParser.parseHeader("PASSRSP AOP/1.0 400 Bad Request\r\nMSEQ: 00000002\r\n\r\n"));
		assertEquals(AoeEvent.AOI_PASSKEY_GET_FAILED, event());
		assertNull(AoiPushSetting.readAoiGwPasskey(app));
	}

	@Test
	public void threeGatewayTimeoutsRetryThenTheNoCardAlarmIsSet() {
		StatusMachine machine = new StatusMachine(app, Robolectric.buildService(AoeService.class).get());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Starting from a fetched passkey, the machine is expected to move to AOI_GW_REGING.
		machine.onStateChanged(new AoeState(AoeEvent.AOI_PASSKEY_GET_SUCC, SocketState.AOE_SOCK_DISCONNECTED,
				SocketError.AOE_SOCK_UNKNOWN, true, false, StateSource.EBusiness));
		// Each of the three rounds first checks that the machine is registering with no alarm set.
		// It then sets a timeout on the state manager and feeds the machine a copy of that state.
		for (int timeout = 1; timeout <= 3; timeout++) {
			assertEquals(AoeEvent.AOI_GW_REGING, event());
			assertEquals(0, alarms.getScheduledAlarms().size());
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
			machine.onStateChanged(new AoeState(AoeManager.stateManager.getState()));
		}
		// After the third timeout, the event stays AOI_GW_REG_TIMEOUT and the only check on alarms
		// is that the next one is "nocard.sleep".
		assertEquals(AoeEvent.AOI_GW_REG_TIMEOUT, event());
		assertEquals("com.synolor.aoe.nocard.sleep",
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
	}
}

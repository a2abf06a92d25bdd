package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.sdk.AoiCallback;
import com.cmcc.aoe.sdk.AoiSDK;
import com.synolor.gegw.stub.GatewayStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the push tests: the gateway stand-in on loopback, the settings pointed
 * at it, AoeService created and handed to bindService, and a callback that keeps what it gets.
 */
public final class PushHarness {
	public final Application app = RuntimeEnvironment.getApplication();
	public GatewayStandIn gateway;
	public AoeService service;
	/** The AoiSDK of the latest register call. */
	public AoiSDK sdk;

	public static final class Callback extends AoiCallback {
		public final List<String> calls = new Vector<String>();

		public void onInit(int result, String token) {
			calls.add("init " + result + " " + token);
		}

		public void onNotifyData(int result, byte[] data) {
			calls.add("notify " + result + " " + new String(data));
		}

		public void onPostData(int result, byte[] data) {
			calls.add("post " + result + " " + (data == null ? null : new String(data)));
		}

		public void onUnregister(int result) {
			calls.add("unregister " + result);
		}

		public void setContext(android.content.Context context) {
		}
	}

	public PushHarness start() throws Exception {
		gateway = new GatewayStandIn().start();
		AoiPushSetting.updateDnsIp("127.0.0.1", app);
		AoiPushSetting.updateDnsPort(String.valueOf(gateway.getDnsPort()), app);
		service = Robolectric.buildService(AoeService.class).create().get();
		// Robolectric gives a bindService caller only a binder set up here. Without it, the SDK's
		// bind to AoeService gets no binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AoeService.class),
				service.onBind(new Intent("com.cmcc.aoe.AOEService.Register")));
		return this;
	}

	/** AoiSDK.init for the app id, waiting until its callback has its onInit. */
	public Callback register(String appId) throws Exception {
		final Callback cb = new Callback();
		(sdk = new AoiSDK()).init(app, appId, cb);
		// The wait ends on any first call. Callers rely on index 0 of calls being the init result.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !cb.calls.isEmpty();
			}
		});
		return cb;
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The wait never throws. When 20 seconds pass with the condition still false, it just
		// returns, and the caller's assertions report the failure.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs main-looper work that background threads posted after the final
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The base32 text (a-z, 2-7, no padding) AoeUtil.decodeString reads, e.g. a PushProperty. */
	public static String base32(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		int store = 0, bits = 0;
		for (byte b : text.getBytes("utf-8")) {
			// Only the low `bits` bits (fewer than 13) are ever read, so high bits that the int
			// shift drops do no harm. For example, "a" (0x61) gives 01100 = 12, which is 'm'.
			store = store << 8 | (b & 0xff);
			for (bits += 8; bits >= 5; bits -= 5) {
				sb.append("abcdefghijklmnopqrstuvwxyz234567".charAt(store >>> (bits - 5) & 31));
			}
		}
		// Leftover bits are padded with zeros on the right. For "a", the last 3 bits 001 become
		// 00100 = 4 ('e'), so the result is "me".
		return bits > 0 ? sb.append("abcdefghijklmnopqrstuvwxyz234567".charAt(store << (5 - bits) & 31)).toString()
				: sb.toString();
	}

	public void stop() throws Exception {
		service.onDestroy();
		gateway.close();
	}
}

/*
 * Runs one whole session. It starts PushHarness, prints each push state change and builds
 * PayActivity. It then waits until the harness gateway holds a token for PayActivity.APPID, and
 * pays for each item in the items system property, printing the billing log after each. ShadowLog
 * is cleared before every Pay, so billing() shows only that item's lines.
 */
package com.bririnix.runmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import unnamed.AoeManager;
import unnamed.AoeState;
import unnamed.PushHarness;
import unnamed.StatusListener;

/**
 * The README's start: PayActivity under Robolectric with the push gateway stand-in on loopback.
 * It does the Unity host's part only: Pay(item) for each item given in -Ditems=1,5,13.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		final PushHarness harness = new PushHarness().start();
		// Printing every state change traces the push setup while the test waits for the token.
		AoeManager.stateManager.listeners.add(new StatusListener() {
			public void onStateChanged(AoeState state) {
				System.out.println("push stage: " + state.getEvent() + " / socket " + state.getSocketState());
			}
		});
		final PayActivity game = Robolectric.buildActivity(PayActivity.class).setup().get();
		PushHarness.await(new Callable<Boolean>() {
			public Boolean call() {
				return harness.gateway.getToken(PayActivity.APPID) != null;
			}
		});
		System.out.println("push: app " + PayActivity.APPID + " registered, token "
				+ harness.gateway.getToken(PayActivity.APPID));
		System.out.println("billing init: " + billing());

		// Without -Ditems the property is empty, and split gives one empty string, which is
		// skipped, so nothing is paid.
		for (String item : System.getProperty("items", "").split(",")) {
			if (item.isEmpty()) {
				continue;
			}
			ShadowLog.clear();
			Dialog before = ShadowDialog.getLatestDialog();
			game.Pay(item);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A latest dialog that is missing or unchanged means this Pay opened no result dialog.
			if (dialog == null || dialog == before) {
				System.out.println("Pay(" + item + "): nothing ordered");
				continue;
			}
			System.out.println("Pay(" + item + "): dialog on screen: " + dialog.isShowing());
			// Dismissing and idling again lets the billing result reach the log before billing()
			// reads it.
			dialog.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Pay(" + item + "): billing result: " + billing());
		}
		harness.stop();
	}

	/** What Ydmm logged of the billing stand-in's answers. */
	private static String billing() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ydmm")) {
			sb.append(item.msg).append("; ");
		}
		return sb.toString();
	}
}

/*
 * Drives PayActivity under Robolectric and checks what reaches dialogs, toasts, the log and
 * UnityPlayer.received. Each test starts the activity, idles the main looper so posted callbacks
 * run, then reads results through shadows. Purchase's paid flag, set with setPaidForTests, chooses
 * between unpaid and paid outcomes. setUp answers the bind under the push service's component name
 * with a Messenger whose handler ignores messages.
 */
package com.bririnix.runmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.core.ResultCodes;
import mm.purchasesdk.core.ui.PayResultDialog;
import mm.purchasesdk.core.ui.PayResultDialogTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	@Before
	public void setUp() {
		// received is static, so it is emptied before each test and counts only that test's calls.
		UnityPlayer.received.clear();
		// The host's part of PayActivity's push-service bind: a service end that takes its messages.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.cmcc.aoe.AoeService"),
				new Messenger(new Handler(Looper.getMainLooper())).getBinder());
	}

	@After
	public void tearDown() {
		// The paid flag is static, so resetting it keeps a paid test from making later tests paid.
		Purchase.setPaidForTests(false);
	}

	/**
	 * Runs every task already queued on the main looper, so results that were posted are in place
	 * before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PayActivity start() {
		PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Gives the messages logged under tag that start with prefix, in log order; the list is empty
	 * when none match.
	 */
	private static List<String> logs(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	/** Dismisses the latest dialog, which must be a showing PayResultDialog. */
	private static PayResultDialog dismissResult() {
		// The cast fails the test if the latest dialog is of another type.
		PayResultDialog dialog = (PayResultDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return dialog;
	}

	@Test
	public void loadingShowsProgressUntilInitFinishes() {
		start();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		// Exactly one init line, with the app id and both timeouts of 10000, shows that init ran
		// once.
		assertEquals(1, logs("Purchase", "init appId=YOUR_MM_APP_ID timeouts=10000/10000").size());
		assertEquals(1, logs("ydmm", Purchase.getReason(ResultCodes.INIT_OK)).size());
	}

	@Test
	public void initOtherThan100ShowsAlertWithReason() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes init answer INIT_NO_NETWORK, and the alert shows that
		// reason.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Init Result", alert.getTitle().toString());
		assertEquals(Purchase.getReason(ResultCodes.INIT_NO_NETWORK), alert.getMessage().toString());
	}

	@Test
	public void payOrdersThroughYdmmAndUnpaidResultIsLogged() {
		PayActivity activity = start();
		activity.Pay("1");
		idle();
		PayResultDialog dialog = dismissResult();
		assertNotNull(PayResultDialogTest.find(dialog, TextView.class, Purchase.getReason(ResultCodes.BILLING_UNPAID)));
		// Item 1 orders pay code 03 once, matching the first entry of the PayGame table below.
		assertEquals(Arrays.asList("order_n payCode :YOUR_PAYCODE_03 ; count :1"), logs("ydmm", "order_n"));
		assertEquals(1, logs("ydmm", Purchase.getReason(ResultCodes.BILLING_UNPAID)).size());
		assertTrue(UnityPlayer.received.isEmpty());
	}

	@Test
	public void payGameMapsItemNumbersToPayCodes() {
		PayActivity activity = start();
		// There are 15 calls (items 1 to 14, then "x") but only 13 expected codes, so two of the
		// calls order nothing.
		for (int item = 1; item <= 14; item++) {
			activity.PayGame(String.valueOf(item));
		}
		activity.PayGame("x");
		List<String> expected = new ArrayList<String>();
		for (String code : "03 01 02 10 08 04 13 05 07 06 11 12 14".split(" ")) {
			expected.add("order_n payCode :YOUR_PAYCODE_" + code + " ; count :1");
		}
		assertEquals(expected, logs("ydmm", "order_n"));

		// A null item gives the error toast instead of an order.
		activity.Pay(null);
		idle();
		assertEquals("支付错误,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderReachesTheGame() {
		Purchase.setPaidForTests(true);
		PayActivity activity = start();
		activity.Pay("14");
		idle();
		dismissResult();
		// Item 14 orders pay code 14; the single entry shows the paid result reached the game
		// once.
		assertEquals(Arrays.asList("Main Camera.PayGame(YOUR_PAYCODE_14)"), UnityPlayer.received);
	}

	@Test
	public void ydmmOtherCallsReachTheBillingServiceAndAnswerTheListener() {
		Ydmm ydmm = new Ydmm();
		ydmm.init(start());
		// Three order overloads: count 3; count 1 with true and no data; count 1 with false and
		// data "mine". Each logs its own line and ends unpaid.
		ydmm.order("P1", "cb", 3);
		ydmm.order("P2", "cb", 1, true, null);
		ydmm.order("P3", "cb", 1, false, "mine");
		idle();
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog instanceof PayResultDialog) {
				dialog.dismiss();
			}
		}
		assertEquals(Arrays.asList("order payCode=P1, count=3, data=null", "order payCode=P2, count=1, data=null",
				"order payCode=P3, count=1, data=mine"), logs("Purchase", "order"));
		assertEquals(3, logs("ydmm", Purchase.getReason(ResultCodes.BILLING_UNPAID)).size());

		// A query without a trade id answers no order, a query with T9 answers no trade, and
		// unsubscribe answers not subscribed; each reason is logged once.
		ydmm.query("P1", "cb", null);
		ydmm.query("P1", "cb", "T9");
		ydmm.unsubscribe("P1", "cb");
		idle();
		assertEquals(1, logs("ydmm", Purchase.getReason(ResultCodes.QUERY_NO_ORDER)).size());
		assertEquals(1, logs("ydmm", Purchase.getReason(ResultCodes.QUERY_NO_TRADE)).size());
		assertEquals(1, logs("ydmm", Purchase.getReason(ResultCodes.UNSUBSCRIBE_NOT_SUBSCRIBED)).size());
	}

	@Test
	public void iapListenerReportsInitToItsHandlerAndPaidOrderToTheGame() {
		PayActivity activity = start();
		IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
		Purchase.getInstance().init(activity, listener);
		idle();
		// The handler shows the init result as a toast: a fixed prefix followed by the INIT_OK
		// reason.
		assertEquals("载入成功" + Purchase.getReason(ResultCodes.INIT_OK), ShadowToast.getTextOfLatestToast());

		Purchase.setPaidForTests(true);
		Purchase.getInstance().order(activity, "P7", listener);
		idle();
		dismissResult();
		assertEquals(Arrays.asList("Main Camera.PayGame(P7)"), UnityPlayer.received);
	}
}

/*
 * Shows the purchase result dialog in a Robolectric activity and checks what each result code
 * selects: the title text and its colour, the reason line, the action button's label and the
 * bitmap icon. It also checks that both the action and close buttons dismiss the dialog and call
 * the result callback once each. Views are found by a depth-first walk of the dialog window's view
 * tree.
 */
package mm.purchasesdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseInfo;
import mm.purchasesdk.core.ResultCodes;
import mm.purchasesdk.core.result.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultDialogTest {
	private Activity activity;
	/**
	 * Counts onDismiss calls across the dialogs shown in one test; JUnit makes a fresh instance
	 * per test, so it starts at zero.
	 */
	private int dismissed;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PayResultDialog show(int code, HashMap result, String message) {
		PayResultDialog dialog = new PayResultDialog(activity, new PurchaseInfo("P", 1, null), null, null,
				code, result, new PayResult(message), new ResultCallback() {
					public void onDismiss() {
						dismissed++;
					}
				});
		dialog.show();
		return dialog;
	}

	/** The first view under the dialog's window of that type (and text, for a TextView), or null. */
	public static <T extends View> T find(Dialog dialog, Class<T> type, String text) {
		return find(dialog.getWindow().getDecorView(), type, text);
	}

	/**
	 * Depth-first and preorder: the view itself is checked before its children, and the first
	 * match in child order wins. The text is compared only when it is given, and the cast to
	 * TextView expects the requested type to be a TextView whenever text is passed.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void successAndFailurePickTheirTextsColoursAndLabels() {
		HashMap<String, String> paid = new HashMap<String, String>();
		paid.put("Paycode", "P");
		PayResultDialog ok = show(ResultCodes.BILLING_OK, paid, null);
		// The colour is compared as a packed ARGB int, the form getCurrentTextColor returns.
		assertEquals(-11037110, find(ok, TextView.class, "支 付 成 功").getCurrentTextColor());
		assertNotNull(find(ok, TextView.class, ResultCodes.getReason(ResultCodes.BILLING_OK)));
		assertEquals("确 定", ok.actionButton.getText().toString());
		assertNotNull(((BitmapDrawable) find(ok, ImageView.class, null).getDrawable()).getBitmap());

		PayResultDialog before = show(ResultCodes.BILLING_ORDERED_BEFORE, paid, null);
		assertNotNull(find(before, TextView.class, "你已经购买了此商品，请继续使用"));
		assertNotNull(find(before, TextView.class, ResultCodes.getReason(ResultCodes.BILLING_ORDERED_BEFORE)));

		// For failure code 403 with message X, the reason line reads X403: the message followed by
		// the code.
		PayResultDialog failed = show(403, null, "X");
		assertEquals(-4703429, find(failed, TextView.class, "支 付 失 败").getCurrentTextColor());
		assertNotNull(find(failed, TextView.class, "X403"));
		assertEquals("重 新 购 买", failed.actionButton.getText().toString());
	}

	@Test
	public void actionAndCloseButtonsDismissThroughTheCallback() {
		PayResultDialog dialog = show(ResultCodes.BILLING_UNPAID, null, null);
		dialog.actionButton.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed);

		dialog = show(ResultCodes.BILLING_UNPAID, null, null);
		find(dialog, TextView.class, "关 闭").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, dismissed);
	}
}

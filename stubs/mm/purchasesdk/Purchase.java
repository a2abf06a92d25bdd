// Stand-in for the billing SDK's Purchase, the billing service the app orders through. It never
// takes payment: an order shows the app's own PayResultDialog with BILLING_UNPAID and, when that
// dialog is dismissed, answers onBillingFinish(BILLING_UNPAID, null). Query and unsubscribe answer
// with their failure codes; init answers INIT_OK when the device has a connected network.
// Only a test's own call to setPaidForTests(true) makes an order answer paid (102).
package mm.purchasesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseInfo;
import mm.purchasesdk.core.ResultCodes;
import mm.purchasesdk.core.result.PayResult;
import mm.purchasesdk.core.ui.PayResultDialog;
import mm.purchasesdk.core.ui.ResultCallback;
import mm.purchasesdk.core.utils.DeviceUtil;
import mm.purchasesdk.core.utils.Logger;

public class Purchase {
	private static final String TAG = "Purchase";
	private static Purchase instance;
	private static boolean paidForTests;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String appId;
	private int connectTimeout;
	private int readTimeout;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: makes orders answer paid (102) instead of unpaid. */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public static String getReason(int code) {
		return ResultCodes.getReason(code);
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		Logger.log(TAG, "init appId=" + appId + " timeouts=" + connectTimeout + "/" + readTimeout);
		DeviceUtil.init(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		final int code = network != null && network.isConnected()
				? ResultCodes.INIT_OK : ResultCodes.INIT_NO_NETWORK;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		bill(context, new PurchaseInfo(payCode, 1, null), listener);
	}

	public void order(Context context, String payCode, int count, OnPurchaseListener listener) {
		bill(context, new PurchaseInfo(payCode, count, null), listener);
	}

	/** Subscription order; nextCycle asks for the next billing cycle. */
	public void order(Context context, String payCode, int count, boolean nextCycle, OnPurchaseListener listener) {
		bill(context, new PurchaseInfo(payCode, count, null), listener);
	}

	/** Subscription order carrying the app's own data. */
	public void order(Context context, String payCode, int count, String data, boolean nextCycle,
			OnPurchaseListener listener) {
		bill(context, new PurchaseInfo(payCode, count, data), listener);
	}

	public void query(Context context, String payCode, OnPurchaseListener listener) {
		answerQuery(ResultCodes.QUERY_NO_ORDER, listener);
	}

	public void query(Context context, String payCode, String tradeId, OnPurchaseListener listener) {
		answerQuery(ResultCodes.QUERY_NO_TRADE, listener);
	}

	public void unsubscribe(Context context, String payCode, final OnPurchaseListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onUnsubscribeFinish(ResultCodes.UNSUBSCRIBE_NOT_SUBSCRIBED);
			}
		});
	}

	private void answerQuery(final int code, final OnPurchaseListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryFinish(code, null);
			}
		});
	}

	/** Shows the result dialog on the main thread; its dismissal reports the result. */
	private void bill(final Context context, final PurchaseInfo info, final OnPurchaseListener listener) {
		Logger.log(TAG, "order " + info);
		final boolean paid = paidForTests;
		final int code = paid ? ResultCodes.BILLING_OK : ResultCodes.BILLING_UNPAID;
		final HashMap<String, String> result;
		if (paid) {
			result = new HashMap<String, String>();
			result.put("Paycode", info.payCode);
		} else {
			result = null;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				new PayResultDialog(context, info, mainHandler, mainHandler, code, result, new PayResult(null),
						new ResultCallback() {
							public void onDismiss() {
								listener.onBillingFinish(code, result);
							}
						}).show();
			}
		});
	}
}

// Stand-in for the billing SDK's OnPurchaseListener: how the SDK reports init, billing, query and
// unsubscribe results back to the app.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap arg1);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap arg1);

	void onUnsubscribeFinish(int code);
}

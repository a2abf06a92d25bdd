// Stand-in for the billing SDK's PurchaseInfo: what one order asks for.
package mm.purchasesdk.core;

public class PurchaseInfo {
	public final String payCode;
	public final int count;
	/** The app's own data sent with a subscription order; null when none. */
	public final String data;

	public PurchaseInfo(String payCode, int count, String data) {
		this.payCode = payCode;
		this.count = count;
		this.data = data;
	}

	@Override
	public String toString() {
		return "payCode=" + payCode + ", count=" + count + ", data=" + data;
	}
}

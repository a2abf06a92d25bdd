// Stand-in for the billing SDK's PayResult: the billing service's answer to an order, with the
// message it gave (null when it gave none, so the dialog shows the reason for the code).
package mm.purchasesdk.core.result;

public class PayResult {
	private final String message;

	public PayResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

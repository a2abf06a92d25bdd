package unnamed;

/**
 * Sends the DNS registration with the IMSI off the reader thread, counting the attempt in
 * GatewayInfoGetter.retryCount.
 */
final class AuthRetryThread extends Thread {
	private GatewayInfoGetter getter;

	public AuthRetryThread(GatewayInfoGetter getter) {
		this.getter = getter;
	}

	@Override
	public final void run() {
		// Counted before the send, so the count includes an attempt still in progress.
		GatewayInfoGetter.retryCount++;
		GatewayInfoGetter.sendRegInfo(this.getter);
	}
}

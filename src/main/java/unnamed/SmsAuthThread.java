package unnamed;

/**
 * Sends the DNS registration without the IMSI, counting the attempt in
 * GatewayInfoGetter.retryCount.
 */
final class SmsAuthThread extends Thread {
	private GatewayInfoGetter getter;

	public SmsAuthThread(GatewayInfoGetter getter) {
		this.getter = getter;
	}

	@Override
	public final void run() {
		// Counted before the send, so an attempt that fails still counts.
		GatewayInfoGetter.retryCount++;
		GatewayInfoGetter.sendRegInfoNoCard(this.getter);
	}
}

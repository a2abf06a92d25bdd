/*
 * Thread whose run only calls runTimer on the supplied object.
 */
package unnamed;

final class TimerThread extends Thread {
	private MessageHeaderWriter timer;

	TimerThread(MessageHeaderWriter timer) {
		this.timer = timer;
	}

	public final void run() {
		this.timer.runTimer();
	}
}

package unnamed;

final class TimerThread extends Thread {
	private MessageHeaderWriter timer;

	public final void run() {
		this.timer.runTimer();
	}
}

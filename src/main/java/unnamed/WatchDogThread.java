/*
 * Daemon loop that runs WatchDog.checkThreads about every ten seconds and checks its stop flag
 * every second, so shutdown takes effect within a second.
 */
package unnamed;

final class WatchDogThread extends Thread
{
	private boolean running = true;

	public final void shutdown() {
		synchronized (this) {
			running = false;
		}
	}

	public final void run() {
		boolean bExit = false;
		synchronized (this) {
			bExit = !running;
		}
		while (!bExit) {
			for (int i = 0; i < 10; i++) {
				try {
					sleep(1000L);
				} catch (InterruptedException e) {
				}
				synchronized (this) {
					bExit = !running;
				}
				if (bExit) {
					return;
				}
			}

			// Exceptions from a check are swallowed so the loop keeps running.
			try {
				WatchDog.checkThreads();
			} catch (Exception e) {
			}
		}
	}
}

package unnamed;

import java.util.Vector;

/**
 * Wakes UpMsgSender once a second, so a message whose send failed, or that waited while the
 * receive queue was full, is tried again (or dropped once its deadline has passed).
 */
public final class SendMsgChecker implements Runnable {
	private volatile boolean running = true;
	private Thread thread;

	public final synchronized void start() {
		this.thread = new Thread(this, "SendMsgChecker");
		// Daemon, so this thread never keeps the process alive on its own.
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public final synchronized void stop() {
		this.running = false;
		if (this.thread != null) {
			this.thread.interrupt();
		}
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// stop interrupts the sleep, so the thread ends at once instead of after up to a
				// second.
				return;
			}
			Vector entries = AoeManager.sendQueue.getEntries();
			// notifyAll needs the monitor of entries; without it, it throws
			// IllegalMonitorStateException.
			synchronized (entries) {
				entries.notifyAll();
			}
		}
	}
}

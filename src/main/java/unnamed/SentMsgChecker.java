package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.aoe.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Once a second drops sent messages whose answer did not come by their deadline (the one
 * UpMsgSender set when sending) from the receive queue, so it cannot stay full; the app is told
 * that such a post failed.
 */
public final class SentMsgChecker implements Runnable {
	private Context context;
	private volatile boolean running = true;
	private Thread thread;

	public SentMsgChecker(Context context) {
		this.context = context;
	}

	public final synchronized void start() {
		this.thread = new Thread(this, "SentMsgChecker");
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
				return;
			}
			checkExpired(System.currentTimeMillis());
		}
	}

	final void checkExpired(long now) {
		List expired = new ArrayList();
		Vector entries = AoeManager.receiveQueue.getEntries();
		// Expired entries are collected under the lock and reported after it, so the status call
		// to the app never runs while the queue is locked.
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				QueuedMessage qm = (QueuedMessage) entries.get(i);
				// The deadline is epoch milliseconds as text; null means none, and a deadline
				// equal to now has not expired yet.
				if (qm.deadline != null && Long.parseLong(qm.deadline) < now) {
					expired.add(qm);
				}
			}
		}
		// Takes the time as an argument, so a caller can check against any instant.
		for (int i = 0; i < expired.size(); i++) {
			QueuedMessage qm = (QueuedMessage) expired.get(i);
			// The answer may have removed it meanwhile; only a message still waiting is reported.
			if (!AoeManager.receiveQueue.removeEntry(qm)) {
				continue;
			}
			Log.showTestInfo("SentMsgChecker", "no answer in time, msgId:" + qm.msgId);
			// Only a post tells the app; other expired messages are dropped silently.
			if (qm.session != null && "post".equals(qm.session.getType())) {
				try {
					AoeUtil.handleStatus(this.context, qm.session.getAppId(), "POSTFAILD",
							qm.session.getContent(), null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

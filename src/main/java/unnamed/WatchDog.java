/*
 * Registry of monitored threads plus a periodic check that prunes and recovers them. register
 * wraps a thread in a WatchedThread, which records any uncaught exception. setListener installs
 * the listener and restarts the daemon WatchDogThread that calls checkThreads. threads is guarded
 * by its own monitor and listener by lock. checkThreads drops threads that ended normally and
 * passes crashed ones to recoverThread, which marks the socket disconnected for connection-related
 * types or notifies the listener for the uploader and heartbeat types.
 */
package unnamed;

import com.cmcc.aoe.util.Log;

import java.util.Vector;

public final class WatchDog
{
	static WatchDogListener listener;

	static Vector threads = new Vector();
	static Object lock = new Object();

	private static WatchDogThread watchDogThread = null;

	public final static WatchedThread register(Thread thread, ThreadType type) {
		synchronized (threads) {
			// The WatchedThread constructor stores -1 as the timeout, so isExpired returns false
			// for these entries.
			WatchedThread wt = new WatchedThread(thread, type, -1);
			threads.add(wt);
			return wt;
		}
	}

	public final static void setListener(WatchDogListener l)
	{
		synchronized (lock) {
			listener = l;

			// The old thread is only flagged to stop and notices within about a second, so for
			// that short time two watchdog threads may run.
			if (watchDogThread != null) {
				watchDogThread.shutdown();
			}
			watchDogThread = new WatchDogThread();
			watchDogThread.setDaemon(true);
			watchDogThread.start();
		}
	}

	private static void recoverThread(WatchedThread thread)
	{
		// The three gateway-connection types all get the disconnected state with an I/O-exception
		// reason.
		if (thread.type == ThreadType.EAoiGwConnection) {
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (thread.type == ThreadType.EAoiGwInfoGetter) {
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (thread.type == ThreadType.EAoiGwPasskeyGetter) {
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (thread.type == ThreadType.EAoeUpMsgSender) {
			synchronized (lock) {
				if (listener != null)
					listener.onUploadTimeout();
			}
		} else if (thread.type == ThreadType.EHeartBeater) {
			synchronized (lock) {
				if (listener != null)
					listener.onHeartBeatTimeout();
			}
		} else if (thread.type == ThreadType.EStatusMachineChecker) {
			// nothing to recover
		} else if (thread.type == ThreadType.ETimeOutChecker) {
			// nothing to recover
		}
	}

	/**
	 * Drops terminated threads and handles expired or crashed ones.
	 */
	static void checkThreads()
	{
		// While the state manager has no listeners, the watchdog listener is asked to reset on
		// every pass.
		if (AoeManager.stateManager.getListenerCount() <= 0) {
			synchronized (lock) {
				if (listener != null) {
					listener.onWatchDogReset();
				}
			}
		}

		// Size is read once, so threads registered during the pass are checked next time; removals
		// step i and size back, which only works if nothing else removes entries concurrently.
		int size;
		synchronized (threads) {
			size = threads.size();
		}
		for (int i = 0; i < size; i++) {
			WatchedThread wt;
			synchronized (threads) {
				wt = (WatchedThread) threads.get(i);
			}
			// a thread that died with an exception is terminated too: it is recovered below
			if (wt.thread.getState() == Thread.State.TERMINATED && wt.exception == null) {
				synchronized (threads) {
					threads.remove(i);
					i--;
					size--;
				}
			} else if (wt.isExpired()) {
				// The try guards only the log call. The entry is removed in finally either way,
				// and a reset is requested only if logging throws.
				try {
					Log.i("AoeWatchDog", "Thread tick expire: "
							+ wt.type);
				} catch (Exception e) {
					synchronized (lock) {
						if (listener != null) {
							listener.onWatchDogReset();
						}
					}
				} finally {
					synchronized (threads) {
						threads.remove(i);
						i--;
						size--;
					}
				}
			} else if (wt.exception != null) {
				// A crashed thread is handled once: its entry is removed afterwards even if
				// recovery throws, and in that case a reset is requested instead.
				try {
					recoverThread(wt);
				} catch (Exception e) {
					synchronized (lock) {
						if (listener != null) {
							listener.onWatchDogReset();
						}
					}
				} finally {
					synchronized (threads) {
						threads.remove(i);
						i--;
						size--;
					}
				}
			}
		}
	}
}

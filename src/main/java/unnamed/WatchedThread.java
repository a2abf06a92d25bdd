/*
 * Tracks one registered thread. It installs itself as the thread's uncaught-exception handler, so
 * a crash is recorded in exception, and it reports expiry by comparing uptime with the last tick.
 */
package unnamed;

import android.os.SystemClock;

public final class WatchedThread implements Thread.UncaughtExceptionHandler
{
  public Thread thread;
  public ThreadType type;
  private long timeoutMillis;
  private long lastTickMillis;
  public Throwable exception = null;

  public WatchedThread(Thread thread, ThreadType type, long timeout) {
    this.type = type;
    this.thread = thread; 
    this.thread.setUncaughtExceptionHandler(this);
    this.timeoutMillis = -1L;
    this.lastTickMillis = SystemClock.uptimeMillis();
  }

  public final void uncaughtException(Thread thread, Throwable ex)
  {
    this.exception = ex;
  }

  public final boolean isExpired() {
    synchronized (this) {
      // Only a positive timeout can expire, and the constructor stores -1. If uptime reads lower
      // than the last tick, the tick resets to 0. Example: with timeout 5000, tick 10000 and now
      // 16000, the gap is 6000 > 5000, so the thread has expired.
      if (this.timeoutMillis > 0L) {
        long currentUptime = SystemClock.uptimeMillis();
        if (currentUptime < this.lastTickMillis)
        {
          this.lastTickMillis = 0L;
        }
        else if (currentUptime - this.lastTickMillis > this.timeoutMillis) {
          return true;
        }
      }
      return false;
    }
  }
}

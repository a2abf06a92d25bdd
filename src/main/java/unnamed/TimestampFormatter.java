/*
 * Formats and parses timestamps in the yyyyMMddHHmmss.SSS pattern through one shared
 * SimpleDateFormat, guarded by lock3. The parsed result is epoch milliseconds in the default time
 * zone.
 */
package unnamed;

import com.synolor.gegw.aoi.protocol.StatusCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public final class TimestampFormatter {
  private static final SimpleDateFormat formatter1;
  
  private static final SimpleDateFormat formatter2;
  
  private static final SimpleDateFormat formatter3;
  
  private static final ReentrantLock lock1;
  
  private static final ReentrantLock lock2;
  
  private static final ReentrantLock lock3;
  
  public static String format(Date date) {
    // SimpleDateFormat keeps mutable state, so concurrent callers are serialised on lock3.
    TimestampFormatter.lock3.lock();
    String s = formatter3.format(date);
    TimestampFormatter.lock3.unlock();
    return s;
  }
  
  /**
   * A string that does not parse raises AoiStatusException with status 407; the finally releases
   * the lock on both paths.
   */
  public static long parse(String timestamp) throws AoiStatusException {
    try {
      TimestampFormatter.lock3.lock();
      return formatter3.parse(timestamp).getTime();
    } catch (ParseException e) {
      throw new AoiStatusException(StatusCode._407);
    } finally {
      TimestampFormatter.lock3.unlock();
    } 
  }
  
  static {
    formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    formatter2 = new SimpleDateFormat("yyyy-MM-dd");
    formatter3 = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
    lock1 = new ReentrantLock();
    lock2 = new ReentrantLock();
    lock3 = new ReentrantLock();
  }
}

// Stand-in for the billing SDK's Logger: its debug log.
package mm.purchasesdk.core.utils;

import android.util.Log;

public class Logger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}

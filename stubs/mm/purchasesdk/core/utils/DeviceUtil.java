// Stand-in for the billing SDK's DeviceUtil: the device facts the SDK reads when it is initialised.
package mm.purchasesdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {
	public static int screenWidth;
	public static float density;
	private static String phoneNumber;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = dm.density;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber = tm == null ? null : tm.getLine1Number();
	}

	/** The SIM's own number, or null when the SIM does not give it. */
	public static String getPhoneNumber() {
		return phoneNumber;
	}
}

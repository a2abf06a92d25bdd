package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers used to seed the LID: the IMEI, else the Wi-Fi MAC address. Either may be
 * null when the device does not give it.
 */
public final class DeviceInfo {

	public static String getDeviceId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			return manager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getWifiMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager == null) {
			return null;
		}
		WifiInfo info = manager.getConnectionInfo();
		// With no connection info the result is null, the same as with no Wi-Fi service.
		return info == null ? null : info.getMacAddress();
	}
}

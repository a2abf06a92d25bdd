package unnamed;

import android.os.Build;

/**
 * The OS version the user agent names, and the DNS ports of the server modes.
 */
public final class OsInfo {
	public static final String osVersion = Build.VERSION.RELEASE;
	/**
	 * One port per ServerConfig.Mode, in the order of the enum constants.
	 */
	public static final int PORT_PROD = 8080;
	public static final int PORT_AOITEST = 8081;
	public static final int PORT_AOI = 8082;
	public static final int PORT_AOIDNS = 8083;
	public static final int PORT_LOCAL = 8084;
}

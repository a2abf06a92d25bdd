package unnamed;

/**
 * Which server set the client uses when no DNS address is stored (AoeService.startDnsClient).
 */
public final class ServerConfig {
	public enum Mode {
		PROD, AOITEST, AOI, AOIDNS, LOCAL
	}

	/**
	 * Not final: a mode set before startDnsClient reads it takes effect.
	 */
	public static Mode mode = Mode.PROD;
}

package unnamed;

/**
 * Maps ServerConfig.Mode ordinals to the case numbers AoeService switches on: 1 production,
 * 2 AOI test, 3 AOI gateway, 4 AOI DNS, 5 local; 0 falls to the default.
 */
public final class ServerModeSwitchMap {
	private static int[] map;

	public static synchronized int[] ordinalMap() {
		if (map == null) {
			// Sized from values(), so a mode with no entry maps to 0 and falls to the default.
			map = new int[ServerConfig.Mode.values().length];
			map[ServerConfig.Mode.PROD.ordinal()] = 1;
			map[ServerConfig.Mode.AOITEST.ordinal()] = 2;
			map[ServerConfig.Mode.AOI.ordinal()] = 3;
			map[ServerConfig.Mode.AOIDNS.ordinal()] = 4;
			map[ServerConfig.Mode.LOCAL.ordinal()] = 5;
		}
		// The same array is returned on every call, so callers must not write into it.
		return map;
	}
}

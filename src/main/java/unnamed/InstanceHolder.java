/*
 * Keeps a single SharedState in a static field, created at class load.
 */
package unnamed;

public final class InstanceHolder {
	private static SharedState instance = new SharedState();

	public static void ensureInstance(String name) {
		SharedState s = instance;
	}
}

package unnamed;

/**
 * Heartbeat timer of the current gateway connection: resetTimer stops the heartbeat alarm and
 * the alarm waiting for its answer, reschedule starts the heartbeat again.
 */
public final class TaskScheduler {
	public static TaskScheduler instance = new TaskScheduler();

	public final void resetTimer() {
		// The instance is read once into a local, so the null check and both calls use the same
		// connection.
		GatewayConnection connection = GatewayConnection.instance;
		if (connection != null) {
			connection.stopHeartBeat();
			connection.cancelUnHeartRegister();
		}
	}

	public final void reschedule() {
		GatewayConnection connection = GatewayConnection.instance;
		if (connection != null) {
			connection.startHeartBeat();
		}
	}
}

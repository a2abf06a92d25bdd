/*
 * Process-wide holder for the shared state manager and the receive and send queues.
 */
package unnamed;

public final class AoeManager {
	public static AoeStateManager stateManager = new AoeStateManager();
	public static PendingMessageQueue receiveQueue = new PendingMessageQueue();
	public static PendingMessageQueue sendQueue = new PendingMessageQueue();
}

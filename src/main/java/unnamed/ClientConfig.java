/*
 * Turns socket error codes and connect events into socket state changes on the shared
 * AoeStateManager.
 */
package unnamed;

public class ClientConfig {

	public void onSocketError(int error) {
		// Codes 0 and 5 and anything outside 0–7 change nothing. Codes 3 and 6 both map to a
		// timeout, and each other code marks the socket disconnected with its own reason.
		switch(error) {
		default:
			return;
		case 0:
			break;
		case 1:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_SELF_CLOSED);
			return;
		case 2:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_MINUS_ONE_EXCEPTION);
			return;
		case 3:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_TIMEOUT);
			return;
		case 4:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
			return;
		case 5:
			break;
		case 6:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_TIMEOUT);
			return;
		case 7:
			AoeManager.stateManager.setSockStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_UNKNOWN);
			return;
		}
	}

	public void onConnected() {
		AoeManager.stateManager.setSockState(SocketState.AOE_SOCK_CONNECTED);
	}
}

/*
 * Lists the three socket connection states that AoeState.setSocketState records.
 */
package unnamed;

public enum SocketState {
	/**
	 * 正在连接
	 */
	AOE_SOCK_CONNETING,
	/**
	 * 已建连
	 */
	AOE_SOCK_CONNECTED,
	/**
	 * 可重连失败
	 */
	AOE_SOCK_DISCONNECTED
}

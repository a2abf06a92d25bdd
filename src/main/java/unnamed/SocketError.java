package unnamed;

/**
 * Gives the cause of a socket loss. AoeState stores it separately from the socket state.
 */
public enum SocketError {
	/**
	 * port error
	 */
	AOE_SOCK_UNKNOWN,
	/**
	 * AOC client itself closed
	 */
	AOE_SOCK_SELF_CLOSED,
	/**
	 * socket read return -1
	 */
	AOE_SOCK_MINUS_ONE_EXCEPTION,
	/**
	 * socket IO exception
	 */
	AOE_SOCK_IO_EXCEPTION,
	/**
	 * 超出签发时间+timeout范围没有收到应答的次数
	 */
	AOE_SOCK_TIMEOUT	// 超出签发时间+timeout范围没有收到应答的次数
}

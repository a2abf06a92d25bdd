package unnamed;

/**
 * Records which side made the last change to an AoeState.
 */
public enum StateSource {
	/**
	 * nothing&check one round around
	 */
	ENone,
	/**
	 * EBusiness itself
	 */
	EBusiness,
	/**
	 * Socket itself
	 */
	ESocket
}

/*
 * Holds the latest connection state as one shared record: the last service event, the socket state
 * and error, two pending flags and which side made the last change. Every getter and setter is
 * synchronized on the instance, so threads reading and writing it see whole updates. Setting an
 * event records the business side as the source, setting a socket state records the socket side,
 * and setting a socket error leaves the source as it was.
 */
package unnamed;

public final class AoeState {
	
	private AoeEvent event;
	private SocketState socketState;
	private SocketError socketError;
	private boolean eventPending;	// new event happened, but
						// not processed yet
	private boolean socketPending;	// socket status new coming,
						// but not processed yet
	private StateSource source;

	public AoeState(AoeEvent event, SocketState socketState,
			SocketError socketError, boolean eventPending,
			boolean socketPending, StateSource source) {
		super();
		this.event = event;
		this.socketState = socketState;
		this.socketError = socketError;
		this.eventPending = true;
		this.socketPending = false;
		this.source = source;
	}
	
	/**
	 * Reads the other instance's fields directly rather than through its synchronized getters, so
	 * the copy takes no lock on the other instance.
	 */
	public AoeState(AoeState other){
		this.event = other.event;
		this.socketState = other.socketState;
		this.socketError = other.socketError;
		this.eventPending = other.eventPending;
		this.socketPending = other.socketPending;
		this.source = other.source;
	}

	public synchronized final StateSource getSource() {
		return source;
	}
	
	/**
	 * Private, so the source changes only as a side effect of setEvent or setSocketState.
	 */
	private synchronized void setSource(StateSource source) {
		this.source = source; 
	}
	
	public synchronized final AoeEvent getEvent() {
		return event;
	}

	public synchronized final void setEvent(AoeEvent event) {
		this.event = event;
		setSource(StateSource.EBusiness);
	}

	public synchronized final SocketState getSocketState() {
		return socketState;
	}

	public synchronized final void setSocketState(SocketState socketState) {		
		this.socketState = socketState;
		setSource(StateSource.ESocket);
	}

	public synchronized final SocketError getSocketError() {
		return socketError;
	}

	public synchronized final void setSocketError(SocketError socketError) {
		this.socketError = socketError;
	}

	public synchronized final void clearEventPending(boolean eventPending) {
		this.eventPending = false;
	}

	public synchronized final void clearSocketPending(boolean socketPending) {
		this.socketPending = false;
	}
}

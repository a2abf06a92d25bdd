package unnamed;

import java.util.Vector;

/**
 * Holds one mutable AoeState and tells listeners about changes. A setter that leaves the value
 * unchanged notifies nobody.
 */
public final class AoeStateManager {
	public AoeState state = null;
	public Vector listeners = new Vector();
    public Vector stateHistory;
    /**
     * The notifier started last; the next one waits for it, so listeners get the states in order.
     */
    private StatusNotifier lastNotifier = null;
    
    public final int getListenerCount() {
        int size;
        synchronized(this.listeners) {
            size = this.listeners.size();
        }
        return size;
    }

    public AoeStateManager() {
        this.state = new AoeState(AoeEvent.AOE_SERVICE_NOT_RUNNED, SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_UNKNOWN, true, false, StateSource.ENone);
        this.stateHistory = new Vector();
    }

    /**
     * Callers already hold the state lock. Each listener gets its own thread and its own AoeState
     * built from the current one, so a slow listener does not hold up the caller; each thread waits
     * for the one before it.
     */
    private void notifyListeners() {
        synchronized(this.state) {
            synchronized(this.listeners) {
                for(int i = 0; i < this.listeners.size(); i++) {
                    StatusNotifier notifier = new StatusNotifier(this, new AoeState(this.state), (StatusListener)this.listeners.get(i), this.lastNotifier);
                    this.lastNotifier = notifier;
                    notifier.start();
                }
            }
        }
    }

    public final void setServiceState(AoeEvent evt) {
        synchronized(this.state) {
            if(this.state.getEvent() != evt) {
                this.state.setEvent(evt);
                this.notifyListeners();
            }

        }
    }

    public final void disableAutoConnect() {
        synchronized(this.state) {
            this.state.clearEventPending(false);
        }
    }

    public final void enableAutoConnect() {
        synchronized(this.state) {
            this.state.clearSocketPending(false);
        }
    }

    /**
     * Returns the shared instance itself. The lock does not cover reads made after the return.
     */
    public final AoeState getState() {
        synchronized (this.state) {
        	return this.state;	
        }
    }

    public final void setSockState(SocketState state) {
        synchronized(this.state) {
            if(this.state.getSocketState() != state) {
                this.state.setSocketState(state);
                this.notifyListeners();
                synchronized(this.stateHistory) {
                    this.stateHistory.add(new AoeState(this.state));
                }
            }

        }
    }

    public final void setSockStateWithReason(SocketState socketState, SocketError socketError) {
        synchronized(this.state) {
            // Listeners are notified when either the socket state or the error it would keep differs.
            if(this.state.getSocketState() != socketState || this.state.getSocketError()
                    != (socketState == SocketState.AOE_SOCK_DISCONNECTED ? socketError : null)) {
                this.state.setSocketState(socketState);
                // A socket error is kept only while disconnected; any other state clears it to
                // null.
                if(socketState == SocketState.AOE_SOCK_DISCONNECTED) {
                    this.state.setSocketError(socketError);
                } else {
                    this.state.setSocketError(null);
                }

                this.notifyListeners();
                synchronized(this.stateHistory) {
                    this.stateHistory.add(new AoeState(this.state));
                }
            }

        }
    }
}

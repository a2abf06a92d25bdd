package unnamed;

/**
 * One-shot thread that delivers one state to one listener. It registers with WatchDog and waits
 * for the notifier started before it, then calls the listener; the manager argument is not kept.
 */
final class StatusNotifier extends Thread {
    private AoeState state = null;
    private StatusListener listener = null;
    private Thread previous;

    public StatusNotifier(AoeStateManager manager, AoeState state, StatusListener listener, Thread previous) {
        this.state = state;
        this.listener = listener;
        this.previous = previous;
    }

    @Override
    public final void run() {
        WatchDog.register(this, ThreadType.EStatusMachineChecker);
        try {
            if(this.previous != null) {
                this.previous.join();
            }
        } catch (InterruptedException e) {
        }
        this.previous = null;
        if(this.listener != null && this.state != null) {
            this.listener.onStateChanged(this.state);
        }
    }
}

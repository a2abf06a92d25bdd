package unnamed;

/**
 * One-shot thread that delivers one state to one listener. It registers with WatchDog before
 * calling the listener; the manager argument is not kept.
 */
final class StatusNotifier extends Thread {
    private AoeState state = null;
    private StatusListener listener = null;

    public StatusNotifier(AoeStateManager manager, AoeState state, StatusListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public final void run() {
        WatchDog.register(this, ThreadType.EStatusMachineChecker);
        if(this.listener != null && this.state != null) {
            this.listener.onStateChanged(this.state);
        }
    }
}

/*
 * Callback that receives each changed AoeState, called on a StatusNotifier thread.
 */
package unnamed;

public interface StatusListener {
    public void onStateChanged(AoeState stat);
}

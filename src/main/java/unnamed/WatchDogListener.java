/*
 * Callbacks WatchDog fires for upload or heartbeat thread failures and for resets.
 */
package unnamed;

public abstract interface WatchDogListener {
	public abstract void onUploadTimeout();

	public abstract void onHeartBeatTimeout();

	public abstract void onWatchDogReset();
}

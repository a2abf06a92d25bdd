/*
 * Does the service's startup steps in a fixed order on the AsyncTask background thread and returns
 * null.
 */
package unnamed;

import android.os.AsyncTask;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.util.Log;

/**
 * Sets up the service off the main thread: its receivers, the watchdog, the state machine, the
 * first network event and the send/sent checkers.
 */
public final class StartupTask extends AsyncTask<String, Void, Void> {
	private AoeService service;

	public StartupTask(AoeService service) {
		this.service = service;
	}

	@Override
	protected final Void doInBackground(String... params) {
		// Registration is skipped when receivers are already in place, so a second run does not
		// add them twice.
		if (!AoeService.isReceiversRegistered(this.service)) {
			AoeService.registerReceivers(this.service);
		}
		WatchDog.setListener(this.service);
		this.service.restartSocket();
		// The state manager's first event comes from connectivity at this moment:
		// NETWORK_AVAILABLE when connected, otherwise NETWORK_NOT_AVAILABLE.
		if (AoeUtil.isNetworkConnected(AoeService.getContext(this.service))) {
			AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_AVAILABLE);
		} else {
			AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
		}
		// Each checker starts its own daemon thread, waking once a second, before it is handed to
		// the service.
		SendMsgChecker sendChecker = new SendMsgChecker();
		sendChecker.start();
		AoeService.setPollTask(this.service, sendChecker);
		SentMsgChecker sentChecker = new SentMsgChecker(AoeService.getContext(this.service));
		sentChecker.start();
		AoeService.setSentMsgChecker(this.service, sentChecker);
		Log.showTestInfo("StartupTask", "AoeService started");
		return null;
	}
}

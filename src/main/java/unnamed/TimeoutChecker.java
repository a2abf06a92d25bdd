/*
 * Background thread that waits until a packet's deadline. If a task of the same type is still
 * stored in RegStore, it is treated as timed out: the stored task is deleted and a stage-specific
 * timeout event is raised, or for heartbeats the heartbeat timer is rescheduled. setTask must be
 * called before start, because run reads the task at once.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;

public final class TimeoutChecker extends Thread {
	private Packet task = null;
	private Context context;
	/**
	 * The heartbeat timer the heart branch reschedules.
	 */
	private TaskScheduler heartbeat = TaskScheduler.instance;
	public TimeoutChecker(Context context){
		this.context = context;
	}
	public final void setTask(Packet task) {
		this.task = task;
	}
	@Override
	public final void run() {
		// The timestamp is an absolute deadline in epoch milliseconds. A deadline 5000 ms ahead
		// sleeps 5 s; a deadline now or past exits without checking, and an interrupt also ends
		// the check.
		long sendInterval = Long.parseLong(task.getTimeStamp())
				- System.currentTimeMillis();
		Log.w("TimeoutChecker", "CheckThread sleep time is " + sendInterval + " AoeTask type is:"
				+ task.getType());
		if (sendInterval > 0) {
			try {
				Thread.sleep(sendInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		} else {
			Log.w("TimeoutChecker", "CheckThread sleep time < 0 ");
			return;
		}

		// A task still stored after the wait counts as timed out. Deleting it before raising the
		// event means a later check for the same type finds nothing.
		Packet storedTask = RegStore.getInstance(context).findByType(
				task.getType());
		if (storedTask == null) {
			Log.w("TimeoutChecker", "CheckThread no time out AoeTask type is:"
					+ task.getType());
			return;
		}

		String type = storedTask.getType();
		RegStore.getInstance(context).deleteByType(type);
		if ("dnsreg".equals(type)) {
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_TIMEOUT );
			Log.showTestInfo("TimeoutChecker", "AOI_DNS_REGING time out");
		} else if ("passkeyreg".equals(type)) {
			AoeManager.stateManager
					.setServiceState(AoeEvent.AOI_PASSKEY_GET_TIMEOUT);
			Log.showTestInfo("TimeoutChecker", "AOI_PASSKEY_GETTING time out");
		} else if ("reg".equals(type)) {
			AoeState si = AoeManager.stateManager.getState();
			
			// The gateway timeout is skipped if the connection has already opened.
			if (si.getEvent() != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN) {
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
			}
			Log.showTestInfo("TimeoutChecker", "All reg time out");
		} else if ("heart".equals(type)) {
			String imsi = AoeUtil.getSubscriberId(context);

			// With a valid current SIM, a heartbeat timeout only reschedules the heartbeat.
			// Without one, an open connection is turned into a gateway timeout.
			if (AoeUtil.isSimValid(imsi, context)){		
				if(heartbeat!=null){
					heartbeat.reschedule();
				}				
			}else{
				AoeState si = AoeManager.stateManager.getState();
				if(si.getEvent() == AoeEvent.AOI_GW_DATA_CONNECTION_OPEN){
					AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
				}
			}
			Log.showTestInfo("TimeoutChecker", "Heart time out");
		}
	}
}

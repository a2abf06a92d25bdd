/*
 * Handles network-change messages for the service. Each message re-checks connectivity and updates
 * the shared state machine: it posts NETWORK_AVAILABLE unless the gateway data connection is
 * already open, or it shuts down the long-lived client and posts NETWORK_NOT_AVAILABLE.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.util.Log;

public final class NetworkChangeHandler extends Handler {
	private AoeService service=null;
	
	public  NetworkChangeHandler(AoeService service) {
		this.service = service;
	}
	
	public void handleMessage(Message msg) {
		if (AoeUtil.isNetworkConnected(AoeService.getContext(service))) { 
			AoeStateManager stateMachine = AoeManager.stateManager;
			// 若不是OPEN状态,则尝试重连网关
			if (stateMachine.getState().getEvent() != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN) {
				stateMachine.setServiceState(AoeEvent.NETWORK_AVAILABLE);
			}
			Log.showTestInfo("AoeService", "network is Yes!");
		} else {
			Log.showTestInfo("AoeService", "network is No!");
			// The client, if one exists, has its heartbeat stopped and receives error -4 before
			// the service state changes.
			if(AoeService.getLongIpClient(service) != null){
				AoeService.getLongIpClient(service).stopHeartBeat();
				AoeService.getLongIpClient(service).onError(-4, "io exception");
			}
			AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
		}
		Log.showTestInfo("AoeService", "net is change, sleep is end...");
	}

}

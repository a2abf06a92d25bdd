/*
 * Drives the push client through DNS registration, then passkey fetch, then gateway registration,
 * reacting to each AoeState passed to onStateChanged. Business events go to processBusinessStatus
 * and socket events to processSocketStatus; each step either starts a client on AoeService or sets
 * the next event through AoeManager.stateManager. Per-stage retry counters live in this object.
 * When a stage uses up its retries, its client is stopped and a repeating 5-minute broadcast alarm
 * is scheduled; the matching cancel method removes that alarm once the stage succeeds. initialize,
 * which also reruns on NETWORK_AVAILABLE, picks the starting stage from stored settings.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.sql.Timestamp;

public final class StatusMachine implements StatusListener {
	
	private Context context;
	
	private AoeService service;
	
	/**
	 * DNS timeout counter. initialize sets it to 1 and DNS success sets it to 0; onDnsRegTimeout
	 * goes to sleep once it passes 3.
	 */
	private int dnsRetryCount = 0;
	
	/**
	 * Passkey attempt counter, set to 1 when a fetch begins. Timeouts take it to 2, 3 and then 4,
	 * so the third timeout triggers the sleep alarm.
	 */
	private int passkeyRetryCount = 0;
	
	/**
	 * Counts gateway timeouts not flagged by gatewayRegTimedOut. It starts at 1, so the third such
	 * timeout makes it 4, which stops the long push and schedules the no-card alarm.
	 */
	private int gatewayRetryCount = 0;
	
	/**
	 * Counts the same way as gatewayRetryCount, but only for timeouts raised after a socket
	 * disconnect, which processSocketStatus marks through gatewayRegTimedOut.
	 */
	private int noCardRetryCount = 0;
	
	/**
	 * DNS注册失败后重试时为true，下次进入AOI_DNS_REGING时先停止DNS客户端
	 */
	private boolean dnsWaiting = false;
	
	/**
	 * Stored so cancelDnsAlarm can cancel the repeating DNS sleep broadcast; both stay null until
	 * scheduleDnsSleepAlarm runs.
	 */
	private AlarmManager dnsAlarm = null;
	private PendingIntent dnsAlarmIntent = null;

	private AlarmManager passkeyAlarm = null;
	private PendingIntent passkeyAlarmIntent = null;

	/**
	 * Set just before processSocketStatus raises AOI_GW_REG_TIMEOUT. The next timeout is then
	 * charged to noCardRetryCount instead of gatewayRetryCount, and the flag is cleared when used.
	 */
	private boolean gatewayRegTimedOut = false;

	private AlarmManager noCardAlarm = null;
	private PendingIntent noCardAlarmIntent = null;

	/**
	 * 构造方法
	 * @param context
	 * @param service
	 */
	public StatusMachine(Context context,AoeService service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * 处理状态变化
	 */
	@Override
	public final void onStateChanged(AoeState si) {
		// Only business and socket sources are handled; any other source is ignored.
		// NETWORK_AVAILABLE skips the log line but is still processed.
		StateSource type = si.getSource();

		if (type == StateSource.EBusiness) {
			if (si.getEvent() != AoeEvent.NETWORK_AVAILABLE) {
				Log.showTestInfo("AoeState BusinessState:", si.getEvent() + "");
			}
			processBusinessStatus(si.getEvent()
					);
		} else if (type == StateSource.ESocket) {
			Log.showTestInfo("AoeState SocketState:", si.getSocketState() + "");
			if(si.getSocketState()==SocketState.AOE_SOCK_DISCONNECTED){
				Log.showTestInfo("AoeState SocketDisconnectReason:", si.getSocketError() + "");
			}
			
			processSocketStatus(si.getSocketState(), si.getEvent(),si.getSocketError());
		}
		
		
	}
	
	
	/**
	 * Wipes all local registration data: stored apps, rows of the tasks table, push settings, DNS
	 * settings and the stored version. Because the version becomes null, initialize's first-run
	 * check afterwards stores 1.0 again.
	 */
	private void clearRegistration(){
		AoeUtil.getInstance(context).deleteAllApps();
		RegStore.getInstance(context).dbHelper.getWritableDatabase().delete("tasks", null, null);
		AoiPushSetting.delete(context);
		AoiPushSetting.deleteDNS(context);
		AoiPushSetting.updateAOPVersion(null, context);
	}
	
	/**
	 * 检查本地各项工作完成情况，自动启动下一步动作。
	 */
	public final void initialize() {
		
		
		// The boot flag is reset before waiting, so only the first call after boot blocks the
		// calling thread for 30 s before the IMSI is read.
		if(AoiPushSetting.readBootComplete(context)>0){
			AoiPushSetting.updateBootComplete(0, context);
			try {
				Log.showTestInfo("StatusMachineChecker", "wait for sim ready... 30s");
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		//判断当前IMSI和registered IMSI是否一致
		String regImsi = AoiPushSetting.readImsi(context);
		String imsi = AoeUtil.getSubscriberId(context);
		Log.showTestInfo("StatusMachineChecker", "device reg imsi:"+regImsi);
		Log.showTestInfo("StatusMachineChecker", "device current imsi:"+imsi);
		// The old registration is discarded in two cases: isSimValid accepts the current IMSI but
		// it differs from the registered one, or no valid SIM is present while a registered IMSI
		// is stored.
		if(AoeUtil.isSimValid(imsi, context)) {
			if(!imsi.equals(regImsi)){
				clearRegistration();
				Log.showTestInfo("StatusMachineChecker", "Delete old reg message currentImsi not equal regImsi");
			}
		}else{
			if(regImsi!=null){
				Log.showTestInfo("StatusMachineChecker", "Delete old reg message regImsi is not null");
				clearRegistration();
			}
		}
		
		// A lid is generated once and then persisted. The seed is the device id plus current
		// millis; without a device id but with a Wi-Fi service, it is the Wi-Fi MAC plus a
		// timestamp string. With neither source, null is stored.
		String lid = AoiPushSetting.readLid(context);
		if (lid == null) {
			Log.showTestInfo("StatusMachineChecker", "update lid");
			if (DeviceInfo.getDeviceId(context) != null) {
				String seed = new StringBuilder(String.valueOf(DeviceInfo.getDeviceId(context))).append(System.currentTimeMillis()).toString();
				lid = "";
				if (seed != null) {
					lid = AoeUtil.generateLid(seed);
				}
			} else if (context.getSystemService(Context.WIFI_SERVICE) != null) {
				String seed;
				if (DeviceInfo.getWifiMacAddress(context) != null) {
					seed = new StringBuilder(String.valueOf(DeviceInfo.getWifiMacAddress(context)))
							.append(new Timestamp(System.currentTimeMillis()).toString()).toString();
				} else {
					seed = null;
				}
				lid = AoeUtil.generateLid(seed);
			} else {
				lid = null;
			}
			AoiPushSetting.updateLid(lid, context);
			
		}
		// A null stored version marks the first run.
		String currentAOPVersion = AoiPushSetting.readAOPVersion(context);
		if(currentAOPVersion == null){                                   //程序第一次运行
			AoiPushSetting.updateAOPVersion("1.0", context);
			
		}
		
		GatewayInfo gwInfo = AoiPushSetting.readAoiGwInfo(context);
		String gwIp = gwInfo.ip;
		String gwPort = gwInfo.port;
		Log.showTestInfo("StatusMachineChecker", "==============My AOP Version is=============1.0");
		
			//判断是否是版本升级？  
			if (!"1.0".equals(AoiPushSetting.readAOPVersion(context)) && gwIp != null && gwPort != null) {                   //从1.0以下升级到1.0，清除注册过的信息
			// Reached only when the stored version is non-null, differs from 1.0 and a gateway
			// address is stored. Everything is wiped, the version is set to 1.0 and DNS
			// registration restarts.
			clearRegistration();
			
			AoiPushSetting.updateAOPVersion("1.0", context);
			GatewayInfoGetter.retryCount = 0;
			dnsRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REGING);
		} else if (AoiPushSetting.readAoiGwPasskey(context) != null) {       //是否已取到passkey
			// The branches pick the furthest stage already done: a stored passkey leads to gateway
			// registration, a stored gateway address to passkey fetch, otherwise DNS registration.
			// Counters start at 1, which gives each stage three timeouts before it sleeps.
			gatewayRetryCount = 1;
			noCardRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REGING);
		} else if (gwIp != null && gwPort != null) {
			passkeyRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GETTING);
		} else {
			dnsRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REGING);
		}
	}

	/**
	 * DNS注册失败
	 */
	private void retryDnsRegistration() {
		
		// The limit here uses GatewayInfoGetter's shared count. At 6 or more, the DNS client is
		// closed, the pause time is recorded and the 5-minute sleep alarm is set; if scheduling
		// throws, any earlier DNS alarm is cancelled.
		if (GatewayInfoGetter.retryCount>=6 ) {      //多次不成功之后，休眠一段时间，重新激活DNS，休眠是简单轮询，定时时间为5分钟
			dnsRetryCount = 0;
			service.closeDnsClient();
			recordWakeTime();
			try {
				scheduleDnsSleepAlarm();			   //休眠是简单轮询，5分钟
			} catch (Exception e) {
				cancelDnsAlarm();
			}

		} else {
			// Online, the next AOI_DNS_REGING runs with dnsWaiting set; offline, the failure event
			// is raised again.
			if(AoeUtil.isNetworkConnected(context)){
				dnsWaiting = true;
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REGING);
			}else{
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_FAILED);
			}
		}
	}
	
	/**
	 * Cancelling with the same PendingIntent first replaces any pending DNS alarm. The new alarm
	 * wakes the device 5 minutes from now in elapsed realtime and then every 5 minutes; the extra
	 * carries the wake interval as a string.
	 */
	private void scheduleDnsSleepAlarm() {
		Log.showTestInfo("StatusMachineChecker", "register dns>>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
		Intent intent = new Intent("com.synolor.aoe.dns.sleep");
		intent.putExtra("com.synolor.aoe.dns.sleep", "" + AoeUtil.getWakeInterval(context));
		dnsAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);// 设置广播的接收器
		dnsAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		dnsAlarm.cancel(dnsAlarmIntent);
		dnsAlarm.setRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,  //设置alarm类型
				SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * 5,  //触发alarm时间，距系统启动的毫秒数
				DateUtils.MINUTE_IN_MILLIS * 5,  //触发alarm周期
				dnsAlarmIntent    //回调的广播
		);
	}
	
	/**
	 * Does nothing until scheduleDnsSleepAlarm has stored both the manager and the intent. The
	 * fields are kept after cancelling.
	 */
	public final void cancelDnsAlarm() {
		if (dnsAlarm != null && dnsAlarmIntent != null) {
			dnsAlarm.cancel(dnsAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "pass cancle AlarmManager");
		}
	}

	/**
	 * Marks push as paused and stores the current local time parts in AoeService's static fields;
	 * Time.month counts from 0.
	 */
	private static void recordWakeTime() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		AoeService.pushPaused = true;
		AoeService.pausedMonth = t.month;
		AoeService.pausedDay = t.monthDay;
		AoeService.pausedHour = t.hour;
		AoeService.pausedMinute = t.minute;
	}
	
	/**
	 * DNS注册请求超时
	 */
	private void onDnsRegTimeout() {
		// The counter is incremented first, so from the initial 1 the third timeout makes it 4 and
		// starts the sleep. Both this counter and GatewayInfoGetter's are reset before sleeping.
		dnsRetryCount += 1;
		if (dnsRetryCount > 3) {       //三次没有成功休眠 5分钟，再次激活
			GatewayInfoGetter.retryCount = 0;
			dnsRetryCount = 0;
			
			service.closeDnsClient();
			
			recordWakeTime();
			try {
				scheduleDnsSleepAlarm();
			} catch (Exception e) {
				cancelDnsAlarm();
			}
			
		} else {
			// Within the limit and online, dnsWaiting is cleared so the next AOI_DNS_REGING starts
			// the DNS client; offline, the timeout event is raised again.
			if(AoeUtil.isNetworkConnected(context)){
				dnsWaiting = false;
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REGING);
			}else{
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_TIMEOUT);
			}
		}
	}

	public final void cancelPasskeyAlarm() {
		if (passkeyAlarm != null && passkeyAlarmIntent != null) {
			passkeyAlarm.cancel(passkeyAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "cancle pass AlarmManager");
		}
	}
	
	/**
	 * 获取Passkey超时
	 */
	private void onPasskeyTimeout() {
		// After the third timeout, the passkey getter is stopped and networkDown is set until
		// AOI_PASSKEY_GETTING clears it again. A repeating 5-minute pass.sleep alarm is scheduled,
		// replacing any earlier one.
		passkeyRetryCount += 1;
		if (passkeyRetryCount > 3) {
			passkeyRetryCount = 0;
			service.stopPassKeyGetter();
			AoeService.networkDown = true;
			try {
				Log.showTestInfo("StatusMachineChecker", "register pass>>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
				Intent intent = new Intent("com.synolor.aoe.pass.sleep");
				intent.putExtra("com.synolor.aoe.pass.sleep", "" + AoeUtil.getWakeInterval(context));
				passkeyAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);// 设置广播的接收器
				passkeyAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				passkeyAlarm.cancel(passkeyAlarmIntent);
				passkeyAlarm.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * 5,
						DateUtils.MINUTE_IN_MILLIS * 5,
						passkeyAlarmIntent);
			} catch (Exception e) {
				cancelPasskeyAlarm();
			}

		} else {
			if(AoeUtil.isNetworkConnected(context)){//检查网络是否打开  
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GETTING);
			}else{
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GET_TIMEOUT);
			}
		}
	}

		/**
		 * Both gateway counters go back to 1, so the round after waking again gets three timeouts
		 * each. Then the repeating 5-minute nocard.sleep broadcast replaces any earlier one.
		 */
		private void scheduleNoCardAlarm() {
		gatewayRetryCount  = 1;
		noCardRetryCount = 1;
		try {
			//schedule sleep alarm
			Intent intent = new Intent("com.synolor.aoe.nocard.sleep");
			intent.putExtra("com.synolor.aoe.nocard.sleep", "" + AoeUtil.getWakeInterval(context));
			noCardAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);// 设置广播的接收器
			noCardAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			noCardAlarm.cancel(noCardAlarmIntent);
			noCardAlarm.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * 5,
					DateUtils.MINUTE_IN_MILLIS * 5,
					noCardAlarmIntent);
		} catch (Exception e) {
			cancelNoCardAlarm();
			e.printStackTrace();
		}
	}
	
	public final void cancelNoCardAlarm() {
		if (noCardAlarm != null && noCardAlarmIntent != null) {
			noCardAlarm.cancel(noCardAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "cancle AlarmManager");
		}
	}
	
	/**
	 * No retry happens if the current state is already AOI_GW_DATA_CONNECTION_OPEN. Otherwise it
	 * registers again when online, or raises the timeout again when offline.
	 */
	private void retryGatewayRegistration() {
		AoeState si = AoeManager.stateManager.getState();
		if (si.getEvent() != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN) {
			if(AoeUtil.isNetworkConnected(context)){
				AoeManager.stateManager
				.setServiceState(AoeEvent.AOI_GW_REGING);
			}else{
				AoeManager.stateManager
				.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
			}
		}
		
	}

	private void processBusinessStatus(
			AoeEvent evt) {
		
		Log.showTestInfo("StatusMachineChecker",
				"<<<<<<<<<<<<<processBusinessStatus>>>>>>>>>>>>>" + evt);
		switch (evt) {
		case AOI_DNS_REGING:    //GET DNS CONFIG IP PORT
			if (dnsWaiting) {
				service.stopDnsClient();
				dnsWaiting = false;
			} else {
				service.startDnsClient();
			}
			break;
		case AOI_DNS_REG_SUCC:
			// DNS success ends the DNS sleep cycle, zeroes both DNS counters and starts the
			// passkey stage with its counter at 1.
			cancelDnsAlarm();
			GatewayInfoGetter.retryCount = 0;
			dnsRetryCount = 0;
			passkeyRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GETTING);
			break;
		case AOI_DNS_REG_FAILED:
			retryDnsRegistration();
			break;
		case AOI_DNS_REG_TIMEOUT:
			onDnsRegTimeout();
			break;
		case AOI_PASSKEY_GETTING:  //GET CONFIG IP PORT PASSKEY  connect gateway
			// networkDown, set when passkey retries ran out, is cleared as a new fetch starts.
			AoeService.networkDown = false;
			service.startPassKeyGetter();
			break;
		case AOI_PASSKEY_GET_SUCC:  // successful to get passkey
			// Passkey success cancels its sleep alarm and starts gateway registration with both
			// gateway counters at 1.
			cancelPasskeyAlarm();
			passkeyRetryCount = 0;
			gatewayRetryCount = 1;
			noCardRetryCount = 1;
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REGING);
			break;
		case AOI_PASSKEY_GET_FAILED: 
			/* 网络正常时重新进行DNS注册，否则再次发出获取Passkey失败事件
			 */
			if(AoeUtil.isNetworkConnected(context)){
				AoeManager.stateManager
				.setServiceState(AoeEvent.AOI_DNS_REGING);
			}else{
				AoeManager.stateManager
				.setServiceState(AoeEvent.AOI_PASSKEY_GET_FAILED);
			}
			break;
		case AOI_PASSKEY_GET_TIMEOUT:
			onPasskeyTimeout();
			break;
		case AOI_GW_REGING: // REGISTERING ON GATEWAY
			service.startLongIpPush();
			break;
		case AOI_GW_DATA_CONNECTION_OPEN: // AOI_GW_REGING 注册成功 返回OK
			// A confirmed gateway connection ends the no-card sleep cycle and zeroes both counters
			// before the push thread starts.
			cancelNoCardAlarm();
			gatewayRetryCount = 0;
			noCardRetryCount  = 0;
			service.startPushThread();
			break;
		case AOI_GW_REG_TIMEOUT:
			// Each gateway timeout first resets the task scheduler timer, and gatewayRegTimedOut
			// picks the counter to charge. Example: from 1, three unflagged timeouts take
			// gatewayRetryCount to 4. That stops the long push and schedules the no-card alarm,
			// which sets both counters back to 1.
			TaskScheduler.instance.resetTimer();
			if(gatewayRegTimedOut){
				gatewayRegTimedOut = false;
				noCardRetryCount++;
				if(noCardRetryCount > 3){
					noCardRetryCount = 0;
					service.stopLongIpPush();
					scheduleNoCardAlarm();
				}else{
					retryGatewayRegistration();
				}
			}else{
				gatewayRetryCount++;
				if (gatewayRetryCount > 3) {
					gatewayRetryCount = 0;
					service.stopLongIpPush();
					scheduleNoCardAlarm();

				} else {
					retryGatewayRegistration();
				}
			}
			break;
		case NETWORK_AVAILABLE: 
			
			// Runs the full startup check again on this thread, including the 30 s wait if a boot
			// flag is set.
			initialize();  
			
			break;
		case NETWORK_NOT_AVAILABLE:

			break;
		case AOI_SMS_WAKEUP: // 短信唤醒
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>AOI_SMS_WAKEUP");
			break;
		default:

			;
		}
	}

	/**
	 * Only a disconnect with one of the four listed reasons leads to any action; connecting,
	 * connected and any other reason change nothing. evt is the business event carried with the
	 * socket state.
	 */
	private void processSocketStatus(SocketState newStatus,
			AoeEvent evt,SocketError errorReason) {

		switch (newStatus) {
		case AOE_SOCK_CONNETING: // connecting
			break;
		case AOE_SOCK_CONNECTED:// connected;
			break;
		case AOE_SOCK_DISCONNECTED:// disconnected;
			switch (errorReason) {
			case AOE_SOCK_UNKNOWN:
			case AOE_SOCK_MINUS_ONE_EXCEPTION:
			case AOE_SOCK_IO_EXCEPTION:
			case AOE_SOCK_TIMEOUT:
				// A drop during a registration stage raises that stage's timeout. A drop during
				// any other unlisted event is ignored.
				if (evt != AoeEvent.AOI_GW_DATA_CONNECTION_OPEN
						&& evt != AoeEvent.NETWORK_AVAILABLE) {
					if (evt == AoeEvent.AOI_GW_REGING) {
						// The flag makes this timeout count against noCardRetryCount.
						gatewayRegTimedOut = true;
						AoeManager.stateManager
								.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
					} else if (evt == AoeEvent.AOI_PASSKEY_GETTING) {
						AoeManager.stateManager
								.setServiceState(AoeEvent.AOI_PASSKEY_GET_TIMEOUT);
					} else if (evt == AoeEvent.AOI_DNS_REGING) {
						AoeManager.stateManager
								.setServiceState(AoeEvent.AOI_DNS_REG_TIMEOUT);
					}
				}else{
					// After a drop while connected or on NETWORK_AVAILABLE, the registered IMSI is
					// checked, not the current one. If valid, the long push stops, the loss time
					// is recorded and NETWORK_NOT_AVAILABLE is raised, which processBusinessStatus
					// ignores. Otherwise the drop counts as a flagged gateway timeout.
					if(AoeUtil.isSimValid(AoiPushSetting.readImsi(context), context)){
						service.stopLongIpPush();
						AoeService.linkLost = true; 
						Time t=new Time();
						 t.setToNow(); // 取得系统时间。
						AoeService.linkLostHour=AoeService.formatTimeStamp(t);
						AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
					}else{
						gatewayRegTimedOut = true; 
						AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_REG_TIMEOUT);
						Log.showTestInfo("StatusMachineChecker", "<<<<<<<<<<<no card is must to restart>>>>>>>>>>>>>>");
					}
					TaskScheduler.instance.resetTimer();
				}
				break;
			}
			break;
		default:
			break;
		}

	}

}

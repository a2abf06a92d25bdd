/*
 * Runs a push client as an Android service. onCreate randomizes timing values, clears the stored
 * tasks and pending data rows, and then runs StartupTask. Packets reach dispatchMessage from
 * onStart and from the bound Messenger's handler. dispatchMessage either reports a status back to
 * the app, answers an already registered app from local storage, or numbers the packet and puts it
 * on AoeManager.sendQueue. The connection clients (DNS lookup, passkey request, gateway
 * connection, upload thread) each cancel their previous instance before starting. A watchdog reset
 * tears all of them down and rebuilds the StatusMachine through restartSocket.
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.format.Time;

import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.receiver.WakeUpSysReceiver;
import com.cmcc.aoe.util.Log;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import unnamed.AccountInfo;
import unnamed.AoeEvent;
import unnamed.AoeManager;
import unnamed.AoeUtil;
import unnamed.AoiDataMsg;
import unnamed.AoiDataMsgDao;
import unnamed.AoiMessageBuilder;
import unnamed.ClientConfig;
import unnamed.ConnectionReceiver;
import unnamed.GatewayConnection;
import unnamed.GatewayInfo;
import unnamed.GatewayInfoGetter;
import unnamed.MessengerHandler;
import unnamed.NetworkChangeHandler;
import unnamed.OsInfo;
import unnamed.Packet;
import unnamed.PasskeyRegister;
import unnamed.QueuedMessage;
import unnamed.RegStore;
import unnamed.SendMsgChecker;
import unnamed.SentMsgChecker;
import unnamed.ServerConfig;
import unnamed.ServerModeSwitchMap;
import unnamed.SocketState;
import unnamed.StartupTask;
import unnamed.AoeStateManager;
import unnamed.StatusMachine;
import unnamed.UpMsgSender;
import unnamed.WatchDogListener;

/**
 * The watchdog callbacks map to restarts: an upload timeout recreates the upload thread, a
 * heartbeat timeout restarts the gateway heartbeat, and a reset rebuilds every client.
 */
public class AoeService extends Service implements WatchDogListener {
    private static final String TAG = "AoeService";

    private Context context;
    /**
     * Set in onCreate to 22 or 23, because nextInt(2) yields 0 or 1; static, so any instance's
     * onCreate overwrites it.
     */
    public static int heartbeatMinutes;
    /**
     * Set in onCreate to 11 or 12 by the same nextInt(2) rule.
     */
    public static int reportMinutes;
    /**
     * Set in onCreate to a value from 0 to 59.
     */
    public static int randomOffset;
    public static final HashMap sessionMap = new HashMap();
    public static boolean networkDown;
    public static boolean pushPaused;
    public static int pausedMonth;

    public static int pausedDay;

    public static int pausedHour;
    public static int pausedMinute;
    public static boolean linkLost;
    public static String linkLostHour;
    private static AoiMessageBuilder messageBuilder = new AoiMessageBuilder();
    /**
     * Starts at 0 and changes only in dispatchMessage, which increments it before use, so the
     * first queued packet carries seq "1".
     */
    public static int messageSeq = 0;
    private SendMsgChecker pollTask;
    private SentMsgChecker sentMsgChecker;
    private StatusMachine sockClient;
    private GatewayInfoGetter dnsClient;
    private PasskeyRegister passKeyGetter;
    private GatewayConnection longIpClient;
    private UpMsgSender longIpPushThread;
    public Time time = new Time();
    /**
     * Set true by registerReceivers; onDestroy unregisters the three receivers only while this is
     * true, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered;

    public Handler handler = new NetworkChangeHandler(this);
    private BroadcastReceiver connReceiver = new ConnectionReceiver(this);
    private BroadcastReceiver wakeUpReceiver = new WakeUpSysReceiver();
    private BroadcastReceiver businessReceiver = new BusinessReceiver();


    /**
     * Produces the same yyyyMMddHH shape as formatTimeStamp, so the two strings can be compared as
     * text.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat(
            "yyyyMMddHH");

    /**
     * Its binder is what onBind returns, so messages from bound clients go to MessengerHandler,
     * which holds this service.
     */
    private Messenger messenger = new Messenger(new MessengerHandler(this, (byte) 0));

    public AoeService() {
        new SimpleDateFormat("yyyyMMddhhmmss");
    }

    /**
     * These static accessors give helper classes such as the handler, the receivers and the
     * startup task access to private fields.
     */
    public static Context getContext(AoeService aoeService) {
        return aoeService.context;
    }

    public static StatusMachine getSockClient(AoeService aoeService) {
        return aoeService.sockClient;
    }

    public static GatewayConnection getLongIpClient(AoeService aoeService) {
        return aoeService.longIpClient;
    }

    public static void setReceiversRegistered(AoeService aoeService, boolean flag) {
        aoeService.receiversRegistered = false;
    }

    public static boolean isReceiversRegistered(AoeService aoeService) {
        return aoeService.receiversRegistered;
    }

    public static SimpleDateFormat getHourFormat(AoeService aoeService) {
        return aoeService.hourFormat;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Random random = new Random();
        // Each service start draws new values, so separate devices do not all use the same
        // heartbeat and report timing.
        heartbeatMinutes = random.nextInt(2) + 22;
        reportMinutes = random.nextInt(2) + 11;
        randomOffset = random.nextInt(60);
        this.context = this;
        // RegStore must be opened before its dbHelper is used on the next line.
        RegStore.open(this.context);

        // Empties the whole tasks table and then every AoiDataMsg row, so no pending work from an
        // earlier process is kept.
        RegStore.dbHelper.getWritableDatabase().delete("tasks", null, null);
        AoiDataMsgDao aoiDataMsgDao = AoiDataMsgDao.getInstance(context);
        aoiDataMsgDao.deleteAll();


        new StartupTask(this).execute(new String[0]);
        Log.showTestInfo(TAG, "AoeService on create");
    }

    /**
     * Sets the flag before registering, which lets onDestroy know the three receivers need
     * unregistering.
     */
    public static void registerReceivers(AoeService aoeService) {
        aoeService.receiversRegistered = true;

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionFilter.addAction("com.synolor.aoe.sms.reconnection");
        connectionFilter
                .addAction("com.synolor.aoe.nocard.sleep.closed");
        connectionFilter.addAction("com.synolor.aoe.prod.wakeupsys.timeout");
        connectionFilter.addAction("com.synolor.aoe.prod.wakeupsys.allregtimeout");
        connectionFilter
                .addAction("com.synolor.aoe.dns.sleep");
        connectionFilter
                .addAction("com.synolor.aoe.pass.sleep");
        connectionFilter.addAction("com.synolor.aoe.sendMessage");
        // TIME_TICK is delivered once a minute and only to receivers registered at runtime, as
        // this one is.
        connectionFilter.addAction("android.intent.action.TIME_TICK");
        // The priority applies to the whole filter, so the actions added after this call get it
        // too.
        connectionFilter.setPriority(Integer.MAX_VALUE);
        connectionFilter.addAction("com.synolor.aoe.package.connect");
        connectionFilter.addAction("com.synolor.aoe.user.present.connect");
        // 注册receiver
        aoeService.registerReceiver(aoeService.connReceiver, connectionFilter);

        // The wake-up and business receivers are registered separately, each with its own actions.
        IntentFilter wakeUpFilter = new IntentFilter();
        wakeUpFilter.addAction("com.synolor.aoe.prod.wakeupsys");
        wakeUpFilter
                .addAction("com.synolor.aoe.nocard.sleep");
        aoeService.registerReceiver(aoeService.wakeUpReceiver, wakeUpFilter);

        IntentFilter businessFilter = new IntentFilter();
        businessFilter.addAction("com.cmcc.aoe.business.report");
        aoeService.registerReceiver(aoeService.businessReceiver, businessFilter);
    }


    /**
     * Pads month, day and hour to two digits. For example, month 2, monthDay 5 and hour 9 give the
     * year followed by "030509".
     */
    public static String formatTimeStamp(Time paramTime) {
        // Time.month counts from 0; the stamp is compared with hourFormat's yyyyMMddHH
        String paramMonth =
                paramTime.month + 1 < 10
                        ? "0" + (paramTime.month + 1) :
                        (paramTime.month + 1) + "";
        String paramDayOfMonth =
                paramTime.monthDay < 10
                        ? "0" + paramTime.monthDay :
                        paramTime.monthDay + "";
        String paramHour =
                paramTime.hour < 10
                        ? "0" + paramTime.hour :
                        paramTime.hour + "";

        return paramTime.year + paramMonth
                + paramDayOfMonth + paramHour;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent or a missing "flag" extra does nothing.
        if (intent != null) {
            String flag = intent.getStringExtra("flag");
            if (flag != null) {
                // A "packageAdd" flag builds a "reg" packet; any other non-null flag builds an
                // "uninstallApp" packet. Both carry the package name as content.
                if ("packageAdd".equals(flag)) {
                    String appId = intent.getStringExtra("appId");
                    String packageName = intent.getStringExtra("packageName");
                    Packet packet = new Packet();

                    packet.setAppId(appId);
                    packet.setType("reg");
                    packet.setContent(packageName);
                    packet.setTimeStamp(AoeUtil.currentTimeStamp());
                    dispatchMessage(packet);
                } else {
                    String appId = intent.getStringExtra("appId");
                    String packageName = intent.getStringExtra("packageName");

                    Packet packet = new Packet();
                    packet.setAppId(appId);
                    packet.setType("uninstallApp");
                    packet.setContent(packageName);
                    packet.setTimeStamp(AoeUtil.currentTimeStamp());
                    dispatchMessage(packet);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown order is: detach the state machine and stop the checkers, unregister receivers,
        // stop the heartbeat and cancel alarms, then kill the process. Any exception ends the
        // method silently and skips the steps after it, including the kill.
        super.onDestroy();
        try {
            shutdownTasks();
            if (this.connReceiver != null && this.receiversRegistered) {
                unregisterReceiver(this.connReceiver);
                unregisterReceiver(this.wakeUpReceiver);
                unregisterReceiver(this.businessReceiver);
            }

            if (this.longIpClient != null) {
                this.longIpClient.stopHeartBeat();
                this.longIpClient.cancelUnHeartRegister();
                this.longIpClient.cancelUnRegRegister();

            }

            if (this.sockClient != null) {
                //关闭闹钟
                this.sockClient.cancelNoCardAlarm();
                this.sockClient.cancelDnsAlarm();
                this.sockClient.cancelPasskeyAlarm();

            }
            // Ending the process stops any client threads that cancellation left running.
            Process.killProcess(Process.myPid());
        } catch (Exception localException) {
        }
    }

    private synchronized void resetState() {

    }

    /**
     * Locks state and then stateHistory, in that order. The auto-connect toggle and the NOT_RUNNED
     * event put the manager back to its starting point before a new machine is created.
     */
    public final void restartSocket() {
        AoeStateManager statusManager = AoeManager.stateManager;
        synchronized (statusManager.state) {
            statusManager.disableAutoConnect();
            statusManager.enableAutoConnect();
            statusManager.state.setEvent(AoeEvent.AOE_SERVICE_NOT_RUNNED);
            synchronized (statusManager.stateHistory) {
                statusManager.stateHistory.clear();
            }
        }
        // The old machine leaves the listener list before its replacement joins, so only one
        // StatusMachine of this service is registered.
        removeSockClient();
        sockClient = new StatusMachine(this.context, this);
        AoeStateManager manager = AoeManager.stateManager;
        StatusMachine machine = sockClient;
        synchronized (manager.listeners) {
            manager.listeners.add(machine);
        }
        // RUNNED is set only after the new machine is in the listener list.
        AoeManager.stateManager
                .setServiceState(AoeEvent.AOE_SERVICE_RUNNED);
    }

    private synchronized void removeSockClient() {
        if (sockClient != null) {
            AoeStateManager manager = AoeManager.stateManager;
            StatusMachine machine = this.sockClient;
            synchronized (manager.listeners) {
                manager.listeners.remove(machine);
            }
            this.sockClient = null;
        }
    }

    /**
     * The DNS address comes from saved settings when present. Otherwise it is chosen by server
     * mode: ordinalMap turns the mode's ordinal into a case number, and unknown cases fall back to
     * case 1's value.
     */
    public final synchronized void startDnsClient() {
        closeDnsClient();
        String ip = AoiPushSetting.readDnsIp(this.context);
        if (ip == null) {
            switch (ServerModeSwitchMap.ordinalMap()[ServerConfig.mode.ordinal()]) {
                case 1:

                    ip = "203.0.113.10";
                    break;
                case 2:
                    ip = "test.push.example";
                    break;

                case 3:
                    ip = "gw.push.example";
                    break;
                case 4:
                    ip = "dns.push.example";
                    break;
                case 5:
                    ip = "192.168.6.187";
                    break;
                default:
                    ip = "203.0.113.10";
            }


        }
        // A saved port must be numeric, because Integer.valueOf throws NumberFormatException on
        // anything else. When no port is saved, the default is chosen by the same mode mapping as
        // the address.
        String port = AoiPushSetting.readDnsPort(this.context);
        int portInt;
        if (port == null) {
            switch (ServerModeSwitchMap.ordinalMap()[ServerConfig.mode.ordinal()]) {
                case 1:

                    portInt = OsInfo.PORT_PROD;
                    break;
                case 2:
                    portInt = OsInfo.PORT_AOITEST;
                    break;

                case 3:
                    portInt = OsInfo.PORT_AOI;
                    break;
                case 4:
                    portInt = OsInfo.PORT_AOIDNS;
                    break;
                case 5:
                    portInt = OsInfo.PORT_LOCAL;
                    break;
                default:
                    portInt = OsInfo.PORT_PROD;
            }


        } else {
            portInt = Integer.valueOf(port);
        }
        Log.showTestInfo(TAG, "DNS IP is:" + ip);
        // Logs the saved port string, which is null when a default port was chosen.
        Log.showTestInfo(TAG, "DNS Port is:" + port);
        this.dnsClient = new GatewayInfoGetter(new ClientConfig(), this.context);
        this.dnsClient.connect(ip, portInt);
    }

    /**
     * Does not cancel anything: it calls startDnsRegisterNoCard on the existing DNS client and
     * does nothing when there is none.
     */
    public final synchronized void stopDnsClient() {
        if (this.dnsClient != null)
            this.dnsClient.startDnsRegisterNoCard();
    }

    /**
     * Cancels the client but keeps the reference; the next startDnsClient replaces it.
     */
    public final synchronized void closeDnsClient() {
        if (this.dnsClient != null)
            this.dnsClient.cancel();
    }

    /**
     * Uses the saved gateway address with its SSL port. sslPort must parse as an integer, and
     * readAoiGwInfo's result is dereferenced without a null check.
     */
    public final synchronized void startPassKeyGetter() {
        stopPassKeyGetter();
        GatewayInfo gatewayInfo = AoiPushSetting.readAoiGwInfo(this.context);
        String ip = gatewayInfo.ip;
        int port = Integer.valueOf(gatewayInfo.sslPort);
        Log.showTestInfo(TAG, "SSLPort ip is:" + ip);
        Log.showTestInfo(TAG, "SSLPort port is:" + port);
        this.passKeyGetter = new PasskeyRegister(new ClientConfig(), this.context);
        this.passKeyGetter.requestPasskey(ip, port);
    }

    /**
     * Unlike closeDnsClient, this also clears the reference, so a second call is a no-op.
     */
    public final synchronized void stopPassKeyGetter() {
        if (this.passKeyGetter != null) {
            this.passKeyGetter.cancel();
            this.passKeyGetter = null;
            Log.showTestInfo(TAG, "close pass key getter");

        }
    }

    /**
     * Connects to the gateway's plain port from saved settings, after cancelling any previous
     * connection.
     */
    public final synchronized void startLongIpPush() {
        stopLongIpPush();
        GatewayInfo gatewayInfo = AoiPushSetting.readAoiGwInfo(this.context);
        String ip = gatewayInfo.ip;
        int port = Integer.valueOf(gatewayInfo.port);
        try {
            // The lookup only feeds the log line; a failure is printed and the connection still
            // starts with the raw ip string.
            Log.w(TAG, "start Thread LongIPPush the InetAddress ip is:" + InetAddress.getByName(ip));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w(TAG, "start Thread LongIPPush the ip is:" + ip);
        Log.w(TAG, "start Thread LongIPPush the port is:" + port);
        this.longIpClient = new GatewayConnection(new ClientConfig(), this.context);
        this.longIpClient.connect(ip, port);
    }

    /**
     * Cancels but keeps the reference, so startPushThread and the heartbeat callback can still
     * reach the cancelled client.
     */
    public final synchronized void stopLongIpPush() {
        if (this.longIpClient != null) {
            this.longIpClient.cancel();
        }
    }

    /**
     * The new UpMsgSender is bound to whatever longIpClient holds at this moment, which is null if
     * startLongIpPush has never run.
     */
    public final synchronized void startPushThread() {
        stopPushThread();
        this.longIpPushThread = new UpMsgSender(this.longIpClient);
        this.longIpPushThread.start();
    }

    private synchronized void stopPushThread() {
        if (this.longIpPushThread != null)
            this.longIpPushThread.shutdown();
    }

    /**
     * Detaches the state machine and stops both checkers; the checker references stay set.
     */
    private synchronized void shutdownTasks() {
        removeSockClient();
        resetState();

        if (this.pollTask != null) {
            this.pollTask.stop();
        }
        if (this.sentMsgChecker != null) {
            this.sentMsgChecker.stop();
        }

    }

    public static void dispatchMessage(AoeService aoeService, Packet packet) {
        aoeService.dispatchMessage(packet);
    }

    /**
     * Synchronized, so packets from onStart and from bound clients are numbered and queued one at
     * a time.
     */
    private synchronized void dispatchMessage(Packet packet) {
        // When the send queue is full, the app gets MSG_UP_FULL and the packet is dropped.
        if (AoeManager.sendQueue.isFull()) {
            try {
                AoeUtil.handleStatus(this.context, packet.getAppId(), "MSG_UP_FULL", packet.getContent(), null);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            if ("reg".equals(packet.getType())) {
                // A "reg" whose app already has a session in the send or receive queue is ignored,
                // so repeated registrations are not queued twice.
                if (AoeManager.sendQueue.containsSession(packet.getAppId())) {

                    return;
                }
                if (AoeManager.receiveQueue.containsSession(packet.getAppId())) {
                    return;
                }
                // An app with a saved non-empty token is answered locally: the token is sent back
                // straight away. If that delivery throws RemoteException, saveAndNotify stores the
                // token instead.
                AccountInfo accountInfo = AoeUtil.getInstance(this.context).findByAppId(packet.getAppId());
                if (accountInfo != null) {
                    if ((accountInfo.getToken() != null) && (!accountInfo.getToken().equals(""))) {
                        try {
                            AoeUtil.sendToken(this.context, accountInfo.getAppId(), "reg", accountInfo.getToken(), accountInfo.getSecondAppId());
                            AoiDataMsgDao.getInstance(this.context).deleteByAppIdAndType(accountInfo.getAppId());
                        } catch (RemoteException e) {
                            AoeUtil.saveAndNotify(this.context, accountInfo.getAppId(), "reg", accountInfo.getToken().getBytes(), null, null, null, accountInfo.getSecondAppId());


                            e.printStackTrace();
                        }

                        // Then each stored "notiResp" row for the app is delivered and deleted. A
                        // row that fails delivery is saved again through saveAndNotify.
                        List aoiList = AoiDataMsgDao.getInstance(this.context).getByAppId(packet.getAppId());
                        if (aoiList.size() > 0) {
                            for (Object obj : aoiList) {
                                AoiDataMsg aoiDataMsg = (AoiDataMsg) obj;
                                if ("notiResp".equals(aoiDataMsg.getType())) {
                                    try {
                                        AoeUtil.dispatchPush(this.context, accountInfo.getAppId(), Integer.parseInt(aoiDataMsg.getPushType()), aoiDataMsg.getPushProperty(), "notiResp", aoiDataMsg.getCont(), aoiDataMsg.getMsgid(), aoiDataMsg.getTaskid());
                                        AoiDataMsgDao.getInstance(this.context).deleteById(aoiDataMsg.getRowId());

                                    } catch (RemoteException e) {

                                        AoeUtil.saveAndNotify(this.context, accountInfo.getAppId(), "notiResp", aoiDataMsg.getCont(), aoiDataMsg.getPushProperty(), aoiDataMsg.getPushType(), aoiDataMsg.getMsgid(), aoiDataMsg.getTaskid());

                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // A locally answered registration never reaches the network.
                        return;
                    }
                }
            }
            // Without a network the app gets NO_NETWORK and nothing is queued.
            if (!AoeUtil.isNetworkConnected(this.context)) {
                try {
                    AoeUtil.handleStatus(this.context, packet.getAppId(), "NO_NETWORK", packet.getContent(), null);
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            } else {
                // the gateway check only runs while neither flag is set
                if (networkDown || pushPaused
                        || !handlePostFailure(packet)) {
                    // A "post" while the socket is disconnected makes the state machine
                    // initialize, so the queued message has a connection to go out on.
                    if ((AoeManager.stateManager.getState().getSocketState() == SocketState.AOE_SOCK_DISCONNECTED) &&
                            ("post".equals(packet.getType()))) {
                        this.sockClient.initialize();
                    }
                    // For example, if messageSeq is 4, the packet gets seq "5"; msgId is that same
                    // string.
                    messageSeq += 1;
                    packet.setSeq(String.valueOf(messageSeq));
                    QueuedMessage queuedMessage = new QueuedMessage();
                    queuedMessage.msgId = packet.getSeq();
                    // The queued deadline is the packet's own timestamp.
                    queuedMessage.deadline = packet.getTimeStamp();
                    queuedMessage.session = packet;
                    queuedMessage.message = messageBuilder.build(packet, this.context);
                    AoeManager.sendQueue.offer(queuedMessage);
                }
            }
        }
    }


    /**
     * Returns true, after sending POSTFAILD to the app, only for a "post" packet when the saved
     * gateway ip, port or passkey is missing. The caller then drops that packet. Any other packet
     * type always gets false.
     */
    private boolean handlePostFailure(Packet packet) {
        GatewayInfo gatewayInfo = AoiPushSetting.readAoiGwInfo(this.context);
        String ip = gatewayInfo.ip;
        String port = gatewayInfo.port;
        if (((ip == null) || (port == null) || (AoiPushSetting.readAoiGwPasskey(this.context) == null)) &&
                ("post".equals(packet.getType()))) {
            try {
                AoeUtil.handleStatus(this.context, packet.getAppId(), "POSTFAILD", packet.getContent(), null);
            } catch (RemoteException e) {

                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onUploadTimeout() {
        startPushThread();
    }

    @Override
    public final void onHeartBeatTimeout() {
        if (this.longIpClient != null) {
            this.longIpClient.startHeartBeat();
        }
    }

    @Override
    public final void onWatchDogReset() {
        AoeStateManager statusManager = AoeManager.stateManager;
        synchronized (statusManager.listeners) {
            statusManager.listeners.clear();
        }
        if (this.sockClient != null) {
            this.sockClient = null;
        }
        if (this.dnsClient != null) {

            this.dnsClient.cancel();
            this.dnsClient = null;
        }
        if (this.passKeyGetter != null) {
            this.passKeyGetter.cancel();
            this.passKeyGetter = null;
        }
        if (this.longIpClient != null) {

            this.longIpClient.cancel();
            this.longIpClient = null;
        }
        if (this.longIpPushThread != null) {
            this.longIpPushThread.shutdown();
            this.longIpPushThread = null;
        }
        restartSocket();
        // After the rebuild, the service state is set to match the current connectivity, so the
        // new machine starts from the real network condition.
        if (AoeUtil.isNetworkConnected(this.context))
            AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_AVAILABLE);

        else
            AoeManager.stateManager.setServiceState(AoeEvent.NETWORK_NOT_AVAILABLE);
    }

    /**
     * These accessors let the startup code install the two checkers that shutdownTasks later
     * stops.
     */
    public static void setPollTask(AoeService aoeService, SendMsgChecker sendMsgChecker) {
        aoeService.pollTask = sendMsgChecker;
    }

    public static SendMsgChecker getPollTask(AoeService aoeService) {
        return aoeService.pollTask;
    }

    public static void setSentMsgChecker(AoeService aoeService, SentMsgChecker sentMsgChecker) {
        aoeService.sentMsgChecker = sentMsgChecker;
    }

    public static SentMsgChecker getSentMsgChecker(AoeService aoeService) {
        return aoeService.sentMsgChecker;
    }

    public static void resetService(AoeService aoeService) {
    }
}

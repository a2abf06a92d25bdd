/*
 * Connection whose registration step runs on separate threads. Once connected, register starts an
 * AuthRetryThread, while startDnsRegisterNoCard starts an SmsAuthThread; both threads are given
 * this object. sendRegInfo and sendRegInfoNoCard each build a DNS REG message, with and without
 * the IMSI, record a pending "dnsreg" packet, send the message and start a fresh TimeoutChecker
 * for that packet.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.RegFactory;

public final class GatewayInfoGetter extends AoiConnectionBase
{
	/**
	 * Holds only the latest checker; each send interrupts and replaces the previous one.
	 */
	TimeoutChecker dnsTimeoutChecker;
	/**
	 * Static, so every instance shares one count.
	 */
	public static int retryCount=0;
	public GatewayInfoGetter(ClientConfig aoeCallback,Context context) {
		super(aoeCallback,context);
		this.messageHandler = new InfoProcessor(this);
	}

	public final boolean connect(String host, int port) {
		return startConnect(host, port, false);
	}

	@Override
	protected final void prepareConnect()
	{
		WatchDog.register(Thread.currentThread(), ThreadType.EAoiGwInfoGetter);
	}

	@Override
	protected final void register()
	{
		AuthRetryThread thread = new AuthRetryThread(this);
		thread.start();
	}
	
	public final void startDnsRegisterNoCard(){
		SmsAuthThread thread = new SmsAuthThread(this);
		thread.start();
	}

	@Override
	protected final void onDisconnected()
	{
	}
	
	@Override
	public final void cancel() {  
		super.cancel();
	}

	/**
	 * 发送带IMSI的DNS注册消息
	 */
	static void sendRegInfo(GatewayInfoGetter getter) {
		Packet packet = new Packet();
		packet.setType("dnsreg");
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		// Earlier dnsreg records are replaced by this attempt's packet, and the timeout checker
		// below receives the same packet.
		RegStore.getInstance(getter.context).deleteByType("dnsreg");
		RegStore.getInstance(getter.context).insert(packet);
		REG clientToAoiDNS = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(getter.context), AoeUtil.getSubscriberId(getter.context));
		clientToAoiDNS.setUserType(UserType.Mobile);
		try {
			// Sent with timeout -1. A failure is only printed, and the checker still starts.
			getter.send(clientToAoiDNS, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getter.dnsTimeoutChecker != null) {
			getter.dnsTimeoutChecker.interrupt();
			getter.dnsTimeoutChecker = null;
		}
		getter.dnsTimeoutChecker = new TimeoutChecker(getter.context);
		getter.dnsTimeoutChecker.setTask(packet);
		getter.dnsTimeoutChecker.start();
	}

	/**
	 * 发送不带IMSI的DNS注册消息
	 */
	static void sendRegInfoNoCard(GatewayInfoGetter getter) {
		Packet packet = new Packet();
		packet.setType("dnsreg");
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		RegStore.getInstance(getter.context).deleteByType("dnsreg");
		RegStore.getInstance(getter.context).insert(packet);
		// A null IMSI and the NoneNumber user type are the only differences from sendRegInfo.
		REG clientToAoiDNS = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(getter.context), null);
		clientToAoiDNS.setUserType(UserType.NoneNumber);
		Log.i("AoiGwInfoGetter", "sendreginfonocard:" + clientToAoiDNS.toString());
		try {
			getter.send(clientToAoiDNS, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getter.dnsTimeoutChecker != null) {
			getter.dnsTimeoutChecker.interrupt();
			getter.dnsTimeoutChecker = null;
		}
		getter.dnsTimeoutChecker = new TimeoutChecker(getter.context);
		getter.dnsTimeoutChecker.setTask(packet);
		getter.dnsTimeoutChecker.start();
	}
}

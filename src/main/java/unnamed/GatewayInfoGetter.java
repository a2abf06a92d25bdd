package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.RegFactory;

/**
 * Short-lived connection used to get gateway information, with DNS registration retried on other
 * threads.
 */
public final class GatewayInfoGetter extends AoiConnectionBase
{
	Context context3;
	TimeoutChecker dnsSender;
	public static int retryCount=0;
	public GatewayInfoGetter(ClientConfig aoeCallback,Context context) {
		super(aoeCallback,context);
		this.messageHandler = new InfoProcessor(this);
		this.context3 = context;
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
		RegStore.getInstance(getter.context3).deleteByType("dnsreg");
		RegStore.getInstance(getter.context3).insert(packet);
		REG clientToAoiDNS = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(getter.context3), AoeUtil.getSubscriberId(getter.context3));
		clientToAoiDNS.setUserType(UserType.Mobile);
		// A send failure is only logged; the timeout checker still starts and handles the retry.
		try {
			getter.send(clientToAoiDNS, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getter.dnsSender != null) {
			getter.dnsSender.interrupt();
			getter.dnsSender = null;
		}
		getter.dnsSender = new TimeoutChecker(getter.context3);
		getter.dnsSender.setTask(packet);
		getter.dnsSender.start();
	}

	/**
	 * 发送不带IMSI的DNS注册消息
	 */
	static void sendRegInfoNoCard(GatewayInfoGetter getter) {
		Packet packet = new Packet();
		packet.setType("dnsreg");
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		RegStore.getInstance(getter.context3).deleteByType("dnsreg");
		RegStore.getInstance(getter.context3).insert(packet);
		REG clientToAoiDNS = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(getter.context3), null);
		clientToAoiDNS.setUserType(UserType.NoneNumber);
		Log.i("AoiGwInfoGetter", "sendreginfonocard:" + clientToAoiDNS.toString());
		try {
			getter.send(clientToAoiDNS, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getter.dnsSender != null) {
			getter.dnsSender.interrupt();
			getter.dnsSender = null;
		}
		getter.dnsSender = new TimeoutChecker(getter.context3);
		getter.dnsSender.setTask(packet);
		getter.dnsSender.start();
	}
}

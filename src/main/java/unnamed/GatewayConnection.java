/*
 * Gateway connection that encrypts outgoing messages and decrypts incoming ones with a passkey
 * read from settings, built on AoiConnectionBase's state machine. Once the socket is up, register
 * builds and sends a REG message listing the accepted app ids, records a pending reg packet and
 * arms a repeating alarm. Incoming frames pass through the decoder, then the plain-text parser and
 * the message processor, and most received messages restart the heartbeat alarm. sendMessage is
 * the single write path: it wraps each write in MessageHeaderWriter calls and disconnects on
 * failure.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.parser.CodingBufferedMessageParser;
import com.synolor.gegw.aoi.parser.DecodingBufferedMessageParser;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.BaseFactory;
import com.synolor.gegw.aoi.protocol.factory.UserAgent;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.util.List;

/**
 * 网关连接类
 * 
 */
public final class GatewayConnection extends AoiConnectionBase {
	/**
	 * Set by the constructor, so it refers to the most recently created connection.
	 */
	public static GatewayConnection instance = null; 
	/**
	 * Created in register, which onConnected calls, so it is null until the first connection
	 * completes.
	 */
	private DecodingBufferedMessageParser decoder = null;
	private String passkey = null;
	/**
	 * Five minutes in milliseconds, used when the stored heartbeat setting is 0.
	 */
	private final long defHeartInterval = 1000 * 60 * 5;

	/**
	 * 心跳包定时任务AlarmManager
	 */
	private AlarmManager heartBeatAlarm = null;

	/**
	 * 心跳包定时唤醒Receiver对应的PendingIntent
	 */
	private PendingIntent heartBeatIntent = null;
	/**
	 * 心跳包定时
	 */
	private long heartBeatInterval = defHeartInterval;
	
	
	/**
	 * 手机未注册定时任务AlarmManager
	 */
	public AlarmManager unHeartAlarm = null;

	/**
	 * 手机未注册定时唤醒Receiver对应的PendingIntent
	 */
	public PendingIntent unHeartIntent = null;
	/**
	 * 手机未注册定时
	 */
	public long unHeartInterval = 10000;
	
	/**
	 * 注册定时任务AlarmManager
	 */
	private AlarmManager regAlarm = null;

	/**
	 * 注册定时唤醒Receiver对应的PendingIntent
	 */
	private PendingIntent regIntent = null;
	/**
	 * 注册定时
	 */
	private long regInterval = 10000;

	public GatewayConnection(ClientConfig aoeCallback, Context context) {
		super(aoeCallback, context);
		// Read once per instance as a hex string; sendMessage and onData convert it to key bytes
		// on each use.
		this.passkey = AoiPushSetting.readAoiGwPasskey(context);
		this.messageHandler = new LongIpPushMessageProcessor(this);
	    instance = this;
	
	}

	/**
	 * 建立连接
	 */
	public final boolean connect(String host, int port) {
		return startConnect(host, port, false );
	}

	/**
	 * PrepareConnect
	 */
	@Override
	protected final void prepareConnect() {
		WatchDog.register(Thread.currentThread(), ThreadType.EAoiGwConnection);
	}

	/**
	 * 去网关注册
	 */
	@Override
	protected final void register() {
		this.decoder = new DecodingBufferedMessageParser();
		List<AoeVersion> versions = AoeVersionDao.getInstance(context)
				.getAllVersions();
		// An empty version list triggers one refresh and one re-read; the list may still be empty
		// afterwards.
		if (versions.size() == 0) {
			// 刷新
			AoeUtil.refreshServices(context);
			versions = AoeVersionDao.getInstance(context).getAllVersions();
		}
		REG reg = new REG();
		reg.setMSEQ(BaseFactory.getM_SEQ());

		reg.setID("LID=" + AoiPushSetting.readLid(context));
		String imsi = AoeUtil.getSubscriberId(context);
		// Without a valid SIM no IMSI field is set and the user type becomes NoneNumber.
		if (AoeUtil.isSimValid(imsi, context)) {
			reg.setIMSI("IMSI=" + imsi);
			reg.setUserType(UserType.Mobile);
		} else
			reg.setUserType(UserType.NoneNumber);
		reg.setUA(UserAgent.getUAfromString(AoiMessageBuilder
				.buildUserAgent(context)));
		reg.setAPN(AoeUtil.getApnExtraInfo(context));
		String accepted = AoeUtil.getSecondAppIds(context);
		String s = new StringBuilder(String.valueOf("")).append(accepted)
				.toString();
		// Appends each version's app id that is not already in the list. The test prefixes s with
		// a comma so the first id can also match, and it expects s to end with a comma, as each
		// appended id does. Example: accepted "a," and versions a and b give ",a," containing
		// ",a," (a is skipped) but not ",b,", so s becomes "a,b,".
		for (int i = 0; i < versions.size(); i++) {
			AoeVersion ver = versions.get(i);
			if (("," + s).indexOf(new StringBuilder(",").append(ver.getAppid())
					.append(",").toString()) < 0)
				s = new StringBuilder(String.valueOf(s)).append(
						ver.getAppid()).append(",").toString();
		}

		reg.setACCEPTED(s);

		// 删除online 中的REG记录
		Packet packet = new Packet();
		packet.setType("reg");
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		// Earlier reg records are deleted first, so the store holds this attempt's packet, stamped
		// now, in their place.
		RegStore.getInstance(context).deleteByType("reg");

		RegStore.getInstance(context).insert(packet);
		try {
			// A failed send is only printed; the alarm below is armed either way.
			sendMessage(reg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 启动定时打推送通道注册消息
		Intent intent = new Intent(
				"com.synolor.aoe.prod.wakeupsys.allregtimeout");
		intent.putExtra("com.synolor.aoe.prod.wakeupsys.allregtimeout", "reg");
		regIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		regAlarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Any alarm already set for this PendingIntent is cancelled. The new alarm then repeats
		// every regInterval (10 s), first firing one interval from now.
		regAlarm.cancel(regIntent);
		regAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + regInterval, regInterval,
				regIntent);
	}

	/**
	 * 开始心跳
	 */
	public final void startHeartBeat() {

		// The stored value is in seconds, with 0 meaning unset, and 10 s is subtracted so each
		// alarm fires that much before the configured interval. Example: 180 gives 180000 - 10000
		// = 170000 ms; 0 gives 300000 - 10000 = 290000 ms.
		heartBeatInterval = AoiPushSetting.readHeartBeatTime(context);
		if (heartBeatInterval == 0) {
			heartBeatInterval = defHeartInterval;
		} else {
			heartBeatInterval = heartBeatInterval * 1000;
		}
		heartBeatInterval = heartBeatInterval - 10000;
		Intent intent = new Intent("com.synolor.aoe.prod.wakeupsys");
		intent.putExtra("com.synolor.aoe.prod.wakeupsys",
				"" + AoeUtil.getAoeAppId(context));
		heartBeatIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		heartBeatAlarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling and re-arming moves the first firing to a full interval from now, which is
		// how each received message postpones the next heartbeat.
		heartBeatAlarm.cancel(heartBeatIntent);
		heartBeatAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + heartBeatInterval,
				heartBeatInterval, heartBeatIntent);

	}

	/**
	 * 停止心跳
	 */
	public final void stopHeartBeat() {
		if (heartBeatAlarm != null && heartBeatIntent != null) {
			heartBeatAlarm.cancel(heartBeatIntent);
		}

	}

	/**
	 * 接收网关下发的消息
	 */
	@Override
	protected final void onData(byte[] buffer, int count) {
		// Works in two layers: the decoder frames raw bytes and decrypts each frame with the
		// passkey, and the plain text is fed to the parser created in onConnected, whose complete
		// messages go to messageHandler.
		synchronized (stateLock) {
			byte[] data = new byte[count];

			System.arraycopy(buffer, 0, data, 0, count);
			this.decoder.appendBytes(data);
			byte[] decodeBuffer = null;
			try {
				while ((decodeBuffer = this.decoder.getMessage()) != null) {
					decodeBuffer = this.decoder.decoding(decodeBuffer,
							ByteUtil.hexstrTobytes(this.passkey));

					// A null result from decoding is skipped, and the connection stays up.
					if (decodeBuffer != null) {
						Log.showTestInfo("AoiGwConnection", new String(decodeBuffer));

						this.parser.appendBytes(decodeBuffer);
						IAoiMessage req=null;
						while ((req = this.parser.getMessage()) != null) {
							IAoiMessage resp = this.messageHandler.process(req);
							if (resp != null) {
								this.sendMessage(resp);
							}
							// 设置心跳，防止心跳被干扰
							if (req.getType().getCode() != 8) {
								try {
									startHeartBeat();
								} catch (Exception e) {
									stopHeartBeat();
								}
							}
						}

					}
				}
			} catch (AoiStatusException ae) {

				// Each branch reports only while still connected, with codes 7, 4 and 7 for the
				// three branches.
				if (state == ConnectionState.EConnected) {
					disconnect();
					callback.onSocketError(7);
				}
				Log.e("AoiGwConnection socketReceivedData",
						"AOIProtocolException");
			} catch (AoiException e) {
				// A failed sendMessage has already disconnected and reported code 4 before
				// throwing, so its AoiException is not reported twice.
				if (state == ConnectionState.EConnected) {
					disconnect();
					callback.onSocketError(4);
				}
				Log.e("AoiGwConnection socketReceivedData", "AOIException");
			} catch (Exception e) {
				if (state == ConnectionState.EConnected) {
					disconnect();
					callback.onSocketError(7);
				}
				Log.e("AoiGwConnection socketReceivedData", "Exception");
			}
		}

	}

	@Override
	protected final void onDisconnected() {
		synchronized (stateLock) {

		}
	}

	/**
	 * 发送消息，发送失败时忽略
	 * 
	 * @param msg
	 *            消息实体
	 * @param retryTimeoutMS
	 *            未使用
	 * @param headerWriter
	 *            消息push的http 包头
	 */
	public final void sendWithFallback(IAoiMessage msg, long retryTimeoutMS,
			MessageHeaderWriter headerWriter) {
		synchronized (stateLock) {
			// Send failures are swallowed here because sendMessage has already disconnected and
			// reported a failed write. When not connected, the header writer is flushed instead.
			if (state == ConnectionState.EConnected) {
				try {
					sendMessage(msg);
				} catch (Exception e) {
				}
			} else {
				if (headerWriter != null) {
					headerWriter.flush();
				}
			}
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param msg
	 *            消息实体
	 */
	public final void sendMessage(IAoiMessage msg) throws AoiException {
		synchronized (stateLock) {
			// An already enabled header writer is released before a new one is prepared for this
			// write.
			if (state == ConnectionState.EConnected) {
				if (MessageHeaderWriter.isEnabled(context))
					MessageHeaderWriter.release(context, this);
				MessageHeaderWriter.prepare(context, this);
			} else {
				throw new AoiException(StatusCode._418);
			}
			Log.showTestInfo("AoiGwConnection", "" + new String(msg.toBytes()));
			// The message is encoded with the passkey bytes and the stored LID, then written with
			// timeout -1.
			byte[] bytes = CodingBufferedMessageParser.coding(msg.toBytes(),
					ByteUtil.hexstrTobytes(this.passkey),
					AoiPushSetting.readLid(context));
			try
			// 开始写操作
			{
				this.write(bytes, -1);
			} catch (Exception e) {
				// finishWrite and clear run on both the failure and the success path, so the
				// header writer is reset after every write attempt.
				MessageHeaderWriter.finishWrite();
				MessageHeaderWriter.clear();
				disconnect();
				callback.onSocketError(4);
				throw new AoiException(StatusCode._418);
			}
			MessageHeaderWriter.finishWrite();
			MessageHeaderWriter.clear();
		}
	}

	/**
	 * 取消手机未注册定时广播
	 */
	public final void cancelUnHeartRegister() {
		// Does nothing until both the alarm and its PendingIntent have been assigned.
		if (unHeartAlarm != null && unHeartIntent != null) {
			unHeartAlarm.cancel(unHeartIntent);
			Log.d("AoiGwConnection", "cancle unHeartRegister");
		}
	}
	/**
	 * 取消注册定时广播
	 */
	public final void cancelUnRegRegister() {
		// Stops the repeating reg alarm armed by register; nothing happens if register has not run
		// yet.
		if (regAlarm != null && regIntent != null) {
			regAlarm.cancel(regIntent);
			Log.d("AoiGwConnection", "cancle unRegRegister");
		}
	}		
}

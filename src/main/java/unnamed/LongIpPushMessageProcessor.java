/*
 * Handles messages read from the gateway connection. process dispatches NOTI, RSP and BYE and
 * returns the reply to send, or null when none is produced. Incoming pushes are unpacked and
 * handed to the target app, and are saved instead when delivery fails. Responses are matched by
 * MSEQ to the pending Packet in AoeManager.receiveQueue, reported to its app and then removed from
 * that queue and from RegStore. A successful registration response also stores tokens and the
 * heartbeat time, and may queue a cached log upload on AoeManager.sendQueue.
 */
package unnamed;

import android.os.RemoteException;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.NOTI;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.io.File;

public final class LongIpPushMessageProcessor implements MessageProcessor {
	private GatewayConnection connection;

	public LongIpPushMessageProcessor(GatewayConnection c) {
		this.connection = c;
	}

	@Override
	public final IAoiMessage process(IAoiMessage message) {
		IAoiMessage result = null;

		switch (message.getType().getCode()) {
		case 4: // NOTI
			result = handleNoti((NOTI) message);
			break;
		case 10: // RSP
			handleRsp((RSP) message);
			break;
		case 8: // BYE
			handleBye((BYE) message);
			break;
		default:
			// Any other message type is answered with status 418.
			result = message.toResponse();
			((RSP) result).setStatusCode(StatusCode._418);
			break;
		}

		return result;
	}

	/**
	 * The finally block drops the link, stops the heartbeat and clears the pending heartbeat entry
	 * even when sending the reply fails.
	 */
	private void handleBye(BYE bye) {
		try {
			RSP response = bye.toResponse();

			this.connection.sendMessage(response);
		} catch (AoiException e) {
			e.printStackTrace();
		} finally {
			this.connection.disconnect();
			this.connection.stopHeartBeat();
			RegStore.getInstance(this.connection.getContext()).deleteByType("heart");
		}
	}

	private IAoiMessage handleNoti(NOTI noti) {
		IAoiMessage result = null;
		String secAppId = null;
		int pushType = 0;
		// Gzip content is unpacked in place before delivery, so later reads see plain bytes.
		if (noti.getContentEncoding() == NotiPostBase.ContentEncoding.gzip) {
			byte[] con = noti.getContent();
			noti.setContent(ByteUtil.unGZip(con));
		}

		String dstAppId = noti.getDstAppid();
		// If the destination is a known secondary id, the push goes to the mapped primary app and
		// the secondary id travels along; otherwise the destination itself is the app id.
		String appId = AoeUtil.findAppIdBySecondId(dstAppId,this.connection.getContext());
		if (appId != null) {
			secAppId = dstAppId;
		} else {
			appId = dstAppId;
		}
		String msgId = noti.getMsgId();
		byte[] content = noti.getContent();
		pushType = noti.getPushType();
		
		String pushPro = noti.getPushProperty();

		// A null or empty app id is answered with status 191, and nothing is delivered.
		if ((appId == null) || ("".equals(appId))) {
			RSP response = noti.toResponse();
			response.setStatusCode(StatusCode._191);
			result = response;
		} else {
			try {
				Log.showTestInfo("LongIpPushMessageProcessor",
						"pushProperty start>>>" + pushPro + "<<<pushProperty end-" + msgId );
				AoeUtil.dispatchPush(this.connection.getContext(), appId, pushType, pushPro,
						"notiResp", content,msgId, secAppId);
			}catch (RemoteException e) {
				// When the app can't be reached, the push is saved and notified instead of being
				// dropped.
				Log.showTestInfo("LongIpPushMessageProcessor", "callbackNOTI RemoteException");
				AoeUtil.saveAndNotify(this.connection.getContext(), appId,
						"notiResp", content,pushPro,String.valueOf(pushType),msgId, secAppId);		
			}
			
	        // For this one fixed app id, non-empty content is applied as DNS configuration on a
	        // background thread.
	        if (("108100000001".equals(appId)) && 
	        		(content != null && content.length != 0)) {
	            (new DnsConfigUpdater(this.connection.getContext(), content)).start();
	        }
			
			// The acknowledgement is returned whether delivery succeeded or fell back.
			result = noti.toResponse();
		}
		return result;
	}

	/**
	 * For a POST response, finds the sent packet by sequence number and reports success or failure
	 * to its app, then removes its RegStore entry and its queue slot.
	 */
	private void handlePostResponse(RSP rsp) {
		String mseq = rsp.getMSEQ() + "";
		// A response with no matching queued packet is logged and ignored.
		QueuedMessage qm = AoeManager.receiveQueue.findByMsgId(mseq);
		Packet task = null;
		if (qm != null)
			task = qm.session;
		if (task == null) {
			Log.showTestInfo("LongIpPushMessageProcessor", "DefaultMessageProcessor processPOST task is null");
			return;
		}
		try {
				String remark = rsp.getStatusCode().toString();
				if (rsp.getStatusCode() == StatusCode._200) {
					
					// Packets for this fixed app id are log uploads. On success the report file is
					// deleted and the method returns early, removing only the queue entry and
					// skipping the RegStore cleanup below.
					if ((task.getAppId().equals("999999999998"))) {
						AoeManager.receiveQueue.removeByMsgId(task.getSeq());	
						File logFile = new File(
								BusinessReceiver.reportFilePath);
						if (logFile.exists()) {
							logFile.delete();
						}		
						return;
					}
					AoeUtil.handleStatus(this.connection.getContext(), task.getAppId(), "POSTSUCC", task.getContent(), remark);
				} else {
					Log.showTestInfo("LongIpPushMessageProcessor", "POSTRSP error code:" + rsp.getStatusCode().value() + " - "
							+ rsp.getStatusCode().getDesc());
					// A failed log upload saves the content back as a log and also returns early,
					// skipping the RegStore cleanup.
					if ((task.getAppId().equals("999999999998"))) {
						AoeManager.receiveQueue.removeByMsgId(task.getSeq());
						AoeUtil.saveLog(this.connection.getContext(), new String(task.getContent()) );		
						return;
					}				
					AoeUtil.handleStatus(this.connection.getContext(), task.getAppId(), "POSTFAILD", task.getContent(), remark);
				}

		} catch (RemoteException e) {
			// If the app can't be reached, the status is saved and notified instead, and the
			// cleanup below still runs.
			AoeUtil.saveAndNotify(this.connection.getContext(), task.getAppId(), task.getType(), task.getContent(), null, null, null, null);
		}
		RegStore.getInstance(this.connection.getContext()).deleteByType(task.getSeq());
		AoeManager.receiveQueue.removeByMsgId(mseq);
	}

	private void handlePstaResponse(RSP rsp) {
		String mseq = rsp.getMSEQ() + "";
		QueuedMessage qm = AoeManager.receiveQueue.findByMsgId(mseq);
		Packet task = null;
		if (qm != null)
			task = qm.session;
		if (task == null) {
			Log.showTestInfo("LongIpPushMessageProcessor", "DefaultMessageProcessor processPSTA task is null");
			return;
		}
		try {
			String remark = rsp.getStatusCode().toString();
			if (rsp.getStatusCode() == StatusCode._200) {
				// The app receives the packet's type text, pushOn or pushOff, as payload instead
				// of the packet content.
				AoeUtil.handleStatus(this.connection.getContext(), task.getAppId(), "PSTASUCC", task.getType().getBytes(), remark);
			} else {
				Log.showTestInfo("LongIpPushMessageProcessor", "PSTARSP error Code:" + rsp.getStatusCode().value() + " - "
						+ rsp.getStatusCode().getDesc());
				AoeUtil.handleStatus(this.connection.getContext(), task.getAppId(), "PSTAFAILD", task.getType().getBytes(), remark);

			}
		} catch (RemoteException e) {
			AoeUtil.saveAndNotify(this.connection.getContext(), task.getAppId(), task.getType(), task.getContent(), null, null, null, null);
		}
		RegStore.getInstance(this.connection.getContext()).deleteByType(task.getSeq());
		AoeManager.receiveQueue.removeByMsgId(mseq);
	}

	private void handleRegResponse(RSP rsp) {
		// Status 406 discards the registration: any pending uninstallApp request is told -1,
		// registration entries are cleared, the link is dropped, stored settings are deleted and
		// the state moves to the timeout event.
		if (rsp.getStatusCode() == StatusCode._406) {
			String mseq = rsp.getMSEQ()+"";
			
			QueuedMessage qm=AoeManager.receiveQueue.findByMsgId(mseq);
			Packet packet = null;
			if (qm != null) {
				packet = qm.session;
				if ("uninstallApp".equals(packet.getType())) {
					try {
						AoeUtil.sendErrorCode(packet.getAppId(), -1);
						AoeManager.receiveQueue.removeByType("uninstallApp");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			RegStore.getInstance(this.connection.getContext()).deleteByType("reg");
			AoeManager.receiveQueue.removeByType("reg");
			this.connection.disconnect();
			AoiPushSetting.delete(this.connection.getContext());
			AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_TIMEOUT);
		} else if (rsp.getStatusCode() == StatusCode._200) {
			String accept = rsp.getToken();

			// A heartbeat value of zero or less is stored as 0.
			int hb = rsp.getHb();
			if(hb > 0){
				AoiPushSetting.updateHeartBeatTime(hb,this.connection.getContext());
			}else{
				AoiPushSetting.updateHeartBeatTime(0,this.connection.getContext());
			}
			

			// The state advances only when a registration was in progress; any other state is left
			// untouched.
			if (AoeManager.stateManager.getState().getEvent() == AoeEvent.AOI_GW_REGING) {
				AoeManager.stateManager.setServiceState(AoeEvent.AOI_GW_DATA_CONNECTION_OPEN);
			}

			// A non-empty token holds pairs of id and token. Each pair updates the local account
			// record, or creates one from the stored version record, and the token is then sent to
			// the app.
			if ((accept != null) && (!(accept.equals("")))) {
				String[][] infoArray = AoeUtil.parsePairs(accept);
				for (int i = 0; i < (infoArray).length; i++) {
					String tokenInfo = infoArray[i][1];	
					String secAppId = infoArray[i][0];
					String appId = AoeUtil.findAppIdBySecondId(secAppId,this.connection.getContext());

					AccountInfo appRelation = null;
					// As in push handling, an id with no mapping is taken as the primary app id
					// with no secondary id.
					if (appId == null) {
						appId = secAppId;
						secAppId = null;
					}
					appRelation = AoeUtil
							.getInstance(this.connection.getContext()).findByAppId(
									appId);
					if (appRelation != null) {
						appRelation.setToken(tokenInfo);
						appRelation.setSecondAppId(secAppId);
						AoeUtil
								.getInstance(this.connection.getContext()).updateApp(
										appRelation);
					} else {
						AoeVersionDao versionDao = AoeVersionDao
								.getInstance(this.connection.getContext());
						AoeVersion aoeVersion = versionDao.getByAppId(appId);
						// With neither an account record nor a version record, nothing is stored,
						// but the token is still sent.
						if (aoeVersion != null) {
							String pkgName = aoeVersion.getPkgName();
							appRelation = new AccountInfo(appId, pkgName,
									tokenInfo);
							appRelation.setSecondAppId(secAppId);
							AoeUtil.getInstance(
									this.connection.getContext()).insertApp(appRelation);
						}
					}

					try {
						AoeUtil.sendToken(this.connection.getContext(), appId, "reg", tokenInfo, secAppId);
					} catch (RemoteException e) {
						AoeUtil.saveAndNotify(this.connection.getContext(), appId, "reg", tokenInfo.getBytes(), null, null, null, secAppId);
						e.printStackTrace();
					}
				}

				// After registration, a cached log with content is wrapped in a log packet with a
				// new sequence number and offered to the send queue.
				if (!FileCache.isEmpty()) {
					String content = FileCache.readLog();
					boolean hasLog = false;
					if (!("".equals(content)) && (FileCache.getTotalSize() > 0)) {
						hasLog = true;
					}
					if (hasLog) {
						Packet packet = new Packet();
						
						packet.setPriority("99");
						packet.setAppId("999999999998");
						packet.setContent(content.getBytes());
						packet.setType("log");
						// The shared counter is incremented first, so a counter at 0 gives seq 1.
						packet.setSeq(String.valueOf(++AoeService.messageSeq));
						packet.setTimeStamp(AoeUtil.currentTimeStamp());
						packet.setPackageName(this.connection.getContext().getPackageName());						
						
						QueuedMessage queuedMsg = new QueuedMessage();
						queuedMsg.msgId = packet.getSeq();
						queuedMsg.deadline = packet.getTimeStamp();
						queuedMsg.session = packet;
						queuedMsg.message = new AoiMessageBuilder().build(packet, this.connection.getContext());
						AoeManager.sendQueue.offer(queuedMsg);
					}
				}

			} else {

				// Without a token, the response is matched to a queued uninstallApp request, which
				// is told 0 when it is found.
				String mseq=rsp.getMSEQ()+"";
				QueuedMessage qm=AoeManager.receiveQueue.findByMsgId(mseq);
				
				
				Packet packet = null;
				if (qm != null) {
					packet = qm.session;		
					if ("uninstallApp".equals(packet.getType())) {
						try {
							AoeUtil.sendErrorCode(packet.getAppId(), 0);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				AoeManager.receiveQueue.removeByType("uninstallApp");
				
				
			}

			// Both success branches end by clearing the pending registration from RegStore and
			// from the queue.
			RegStore.getInstance(this.connection.getContext()).deleteByType("reg");
			AoeManager.receiveQueue.removeByType("reg");
		} else {
			// Other status codes are only logged, and the pending registration entries stay in
			// place.
			Log.showTestInfo("LongIpPushMessageProcessor", "REGRSP error code:" + rsp.getStatusCode().value() + " - "
					+ rsp.getStatusCode().getDesc());
			AoeManager.stateManager.getState().getEvent();
		}
	}

	private void handleRsp(RSP rsp) {
		// Routes by the method this response answers; a heartbeat response only clears the pending
		// heartbeat entry.
		int method = rsp.getFromMethod().getCode();

		switch (method) {
		case 1: // REG
			handleRegResponse(rsp);
			break;
		case 2: // heartbeat
			rsp.getStatusCode();
			RegStore.getInstance(this.connection.getContext()).deleteByType("heart");
			break;
		case 5: // POST
			handlePostResponse(rsp);
			break;
		case 9: // PSTA
			handlePstaResponse(rsp);
			break;
		case 13: // LOG
			// After a rejected log upload the cached log is kept, unless the cache is too large.
			if (rsp.getStatusCode() == StatusCode._200)
				FileCache.delete();
			else if (FileCache.isTooLarge())
				FileCache.delete();
			break;
		default:
			Log.showTestInfo("LongIpPushMessageProcessor", "LongIpMessageProcessor RSP NOTHING EQUALS AOIMETHOD = " +
					method);
		}
	}
}

/*
 * Handles gateway messages on the passkey registration link. A BYE is answered and the link
 * closed. A response to the passkey request stores the returned passkey and moves the service
 * state to success or failure. Other message types get a 418 response, and process returns null
 * for both BYE and RSP.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * 接收到GeGW回复的消息之后的处理方法
 * 
 */
public final class PasskeyMessageProcessor implements MessageProcessor {
	private PasskeyRegister connection;
	private String tag = "GwPasskeyMessageProcessor";


	/**
	 * 接收到GeGW回复的消息之后的处理方法
	 * 
	 * @param conn
	 */
	public PasskeyMessageProcessor(PasskeyRegister conn) {
		this.connection = conn;
	}

	/**
	 * 对于接收到的消息调用processXXXX方法进行处理
	 * 
	 * @param  message
	 * @return IAoiMessage result
	 */
	@Override
	public final IAoiMessage process(IAoiMessage message) {
		IAoiMessage result = null;

		int type = message.getType().getCode();
		
		Log.d(tag,"process msg.type.i:"+type);

		switch (type) {

		case 8: // BYE
			result = processBYE((BYE) message);
			break;
		case 10: // RSP
			result = processRSP((RSP) message);
			break;
		default:
			Log.w(tag,"process NOTHING EQAULS"+type);
			result = message.toResponse();
			((RSP) result).setStatusCode(StatusCode._418);
			break;
		}

		return result;
	}

	private IAoiMessage processBYE(BYE bye) {
		IAoiMessage result = null;
		try {

			RSP response = bye.toResponse();

			// The reply is sent with a limit of 3000, and the finally block disconnects even when
			// sending fails.
			connection.send(response, 3000);

		} catch (AoiException e) {
			Log.i(tag," bye "+e.getMessage().toString());
		} finally {
			connection.disconnect();
		}

		return result;
	}

	private IAoiMessage processRSP(RSP rsp) {
		IAoiMessage result = null;

		int method = rsp.getFromMethod().getCode();
		Log.w(tag,"processRSP msg.frommethod.i:"+method);
		switch (method) {
		case 12: // passkey registration
			// The pending passkey request is cleared before the status is checked, so it is
			// removed on failure too.
			RegStore.getInstance(connection.getContext()).deleteByType("passkeyreg");
			if (rsp != null) {
				if (rsp.getStatusCode()!=StatusCode._200) {
					
					Log.showTestInfo(tag, "Passkey err: "+rsp.getStatusCode().getDesc());

					AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GET_FAILED);
				}else{
					Context context = connection.getContext();
					String passkey = rsp.getPass();
					Log.w(tag,"saveGwPassKey:"+passkey);
					boolean saved = false;
					// A 200 response without a passkey still counts as a failure.
					if(passkey!=null){
						AoiPushSetting.updateAoiGwPasskey(context,passkey);
						saved = true;
					}
					if (saved) {
						AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GET_SUCC);
					}else{
						AoeManager.stateManager.setServiceState(AoeEvent.AOI_PASSKEY_GET_FAILED);
					}
				}
			}
			// The link is closed after each passkey response, whatever its status.
			connection.disconnect();
			break;

		default:
			break;
		}
		return result;
	}
}

package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.util.Log;

/**
 * 服务端消息处理: the service end of the SDK's Messenger. What 1 keeps the app's reply Messenger,
 * what 30 registers the app, what 8 posts the app's data up.
 */
public final class MessengerHandler extends Handler {
	private AoeService service;

	private MessengerHandler(AoeService service) {
		this.service = service;
	}

	public MessengerHandler(AoeService service, byte flag) {
		this(service);
	}

	public final void handleMessage(Message msg) {
		// Every message is read for "appid"; when it is missing, appid is null.
		Bundle b = msg.getData();
		String appid = b.getString("appid");
		Packet packet = new Packet();
		packet.setAppId(appid);
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		switch (msg.what) {
		case 1:
			// A later bind with the same appid replaces the stored reply Messenger.
			AoeService.sessionMap.put(appid, msg.replyTo);
			Log.showTestInfo("MessengerHandler", "bind appid " + appid);
			break;
		case 30:
			packet.setType("reg");
			// The package name goes in as content bytes.
			packet.setContent(b.getString("package"));
			AoeService.dispatchMessage(this.service, packet);
			break;
		case 8:
			packet.setType("post");
			packet.setContent(b.getByteArray("postData"));
			AoeService.dispatchMessage(this.service, packet);
			break;
		default:
			// Any other what value gets Handler's default handling.
			super.handleMessage(msg);
		}
	}
}

/*
 * Receives replies from the push service on the SDK side and routes them to the SDK's callbacks by
 * message code. A reply whose taskId differs from the AOE app id goes to the task callback, and is
 * skipped when no task callback is set; any other reply goes to the main callback. Error codes are
 * reduced through AoiSDK.isSuccess to 0, or -1 otherwise, except in the unregister branch, which
 * passes its code unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.sdk.AoiSDK;

/**
 * 轻量级客户端内，回调程序接口
 * 
 */

public final class SdkMessageHandler extends Handler {
	private AoiSDK sdk;

	/**
	 * 调用callback回调程序
	 * 
	 * @param SDK
	 */
	private SdkMessageHandler(AoiSDK SDK) {
		this.sdk = SDK;
	}

	public SdkMessageHandler(AoiSDK SDK, byte flag) {
		this(SDK);
	}

	public final void handleMessage(Message msg) {
		// Starts at -1 and becomes 0 only when the service reports success.
		int errorCode = -1;
		String appid;
		int pt;
		String pp;
		String mid;
		String taskId;
		switch (msg.what) {
		case 2:
			Bundle bInit = msg.getData();

			if (AoiSDK.isSuccess(this.sdk,bInit.getInt("errorCode"))) {
				String token = bInit.getString("token");
				appid = bInit.getString("taskId");
				if ((appid != null)&& (!appid.equals(AoeUtil.getAoeAppId(AoiSDK.getContext(this.sdk))))) {
					if (AoiSDK.getTaskCallback(this.sdk) != null) {
						AoiSDK
								.getTaskCallback(this.sdk)
								.onInit(0, token);
					}
				} else
					AoiSDK.getCallback(this.sdk)
							.onInit(0, token);
			} else {
				appid = bInit.getString("taskId");
				if ((appid != null)&& (!appid.equals(AoeUtil.getAoeAppId(AoiSDK.getContext(this.sdk))))) {
					if (AoiSDK.getTaskCallback(this.sdk) != null) {
						AoiSDK
								.getTaskCallback(this.sdk)
								.onInit(-1, null);
					}
				} else {
					AoiSDK.getCallback(this.sdk)
							.onInit(-1, null);
				}
			}
			break;
		case 8:
			Bundle b = msg.getData();
			if (AoiSDK.isSuccess(this.sdk, b.getInt("errorCode"))) {
				errorCode = 0;
			}
			byte[] postData = b.getByteArray("postData");

			AoiSDK.getCallback(this.sdk)
					.onPostData(errorCode, postData);
			break;
		case 5:
			Bundle bs = msg.getData();

			if (AoiSDK.isSuccess(this.sdk, bs.getInt("errorCode"))) {
				errorCode = 0;
			}
			appid = bs.getString("appid");

			pt = bs.getInt("PushType");
			pp = bs.getString("PushProperty");
			mid = bs.getString("msgId");

			System.out.println("============pushtype==============" + pt);
			// Silent and passthrough pushes show nothing; every other push type shows a
			// notification built from the push property.
			if ((NotiTypes.PUSH_TYPE_SILENT.equals(pt))
					|| (NotiTypes.PASSTHROUGH_TYPE.equals(pt)))
				taskId = NotiTypes.getTaskId(pp);
			else {
				taskId = NotiTypes.getTaskId(pp);
				NotiTypes.showNotification(AoiSDK.getContext(this.sdk),
						pt, pp, mid, taskId, appid);
			}

			// Callbacks run only when the reply carries non-empty notifyData, and they are routed
			// by taskId, not by the appid read above.
			String cinfo = bs.getString("notifyData");
			if ((cinfo != null) && (cinfo.length() > 0)) {
				appid = bs.getString("taskId");
				if ((appid != null)&& (!appid.equals(AoeUtil.getAoeAppId(AoiSDK.getContext(this.sdk))))) {
					if (AoiSDK.getTaskCallback(this.sdk) != null) {
						AoiSDK
								.getTaskCallback(this.sdk)
								.onNotifyData(errorCode,
									cinfo.getBytes());
					}
				} else
					AoiSDK.getCallback(this.sdk)
							.onNotifyData(errorCode,
									cinfo.getBytes());
			}
			break;
		case 25:
			int code = msg.getData().getInt("errorCode");

			AoiSDK.getCallback(this.sdk)
					.onUnregister(code);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

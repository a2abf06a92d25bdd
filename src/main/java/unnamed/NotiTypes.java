/*
 * Turns an encoded push payload into a status-bar notification whose tap broadcasts an Intent tied
 * to the app id, and reads the task id from such a payload. showNotification decodes the text with
 * AoeUtil.decodeString and reads the title, text and sound and vibrate flags from the JSON. It
 * then adds extra fields to the Intent according to the push type. A JSONException skips the
 * notification. Both methods are static and share no state.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds status-bar notifications from push messages. Code 4 is the passthrough type, which, like
 * a silent one, shows no notification.
 */
public final class NotiTypes {

	// 推送类型枚举变量
	// 消息提醒
	public static final Integer PUSH_TYPE_MESSAGE = 0;

	// 静默信息
	public static final Integer PUSH_TYPE_SILENT = 1;

	// 打开指定应用程序
	public static final Integer PUSH_TYPE_OPEN_APP = 2;

	// 打开指定手机页面地址
	public static final Integer PUSH_TYPE_OPEN_URL = 3;

	// 透传信息
	public static final Integer PASSTHROUGH_TYPE = 4;

	// 打开指定应用中的页面地址
	public static final Integer PUSH_TYPE_OPEN_PACKAGE = 5;

	// 弹出窗口
	public static final Integer PUSH_TYPE_DIALOG = 6;

	/**
	 * 显示状态栏提示
	 *
	 * @param context
	 *            要显示通知的窗体上下文
	 */
	public static void showNotification(Context context, int pushTypeCode, String message, String msgId, String taskId, String appId) {
		// Integer.equals autoboxes the int, so only code 1 returns here; every other code, 4
		// included, goes on to build a notification.
		if (PUSH_TYPE_SILENT.equals(pushTypeCode)) {
			// 如果是静默信息,则不显示通知
			return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String msg = null;

		try {
			// If decoding fails the method only logs and continues with msg still null.
			msg = AoeUtil.decodeString(message);

			Log.showTestInfo("PushTypeHandler", msg);

		} catch (UnsupportedEncodingException e) {
			Log.showTestInfo("PushTypeHandler", "UnsupportedEncodingException");
		}

		try {

			JSONObject jsonMessage = new JSONObject(msg);

			// getString and getBoolean throw JSONException for missing keys, so title, text, logo,
			// isRing and isVibrate must all be present for a notification to appear.
			String title = jsonMessage.getString("title");
			String text = jsonMessage.getString("text");
			jsonMessage.getString("logo");
			boolean isRing = jsonMessage.getBoolean("isRing");
			boolean isVibrate = jsonMessage.getBoolean("isVibrate");

			int appIcon = AoeUtil.getAppIcon(context, appId);

			// 创建一个状态栏提示
			Notification notification = new Notification(appIcon, title, System.currentTimeMillis());

			// 定义状态栏通知提示的展现风格
			if (isRing) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (isVibrate) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// FLAG_AUTO_CANCEL removes the notification from the bar once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Log.showTestInfo("PushTypeHandler", "appid:" + appId);

			// 创建一个Intent和一个PendingIntent
			Intent contentIntent = new Intent("com.synolor.receiver.appid." + appId);

			contentIntent.putExtra("appId", appId);

			contentIntent.putExtra("msgId", msgId);

			contentIntent.putExtra("taskId", taskId);

			// Codes with no branch here, such as 0, send the Intent with no pushType extra.
			if (PUSH_TYPE_OPEN_APP.intValue() == pushTypeCode) {

				contentIntent.putExtra("pushType", PUSH_TYPE_OPEN_APP);

			} else if (PUSH_TYPE_OPEN_URL.intValue() == pushTypeCode) {

				String url = jsonMessage.getString("url");

				if (url == null) {
					return;
				}

				contentIntent.putExtra("pushType", PUSH_TYPE_OPEN_URL);

				contentIntent.putExtra("url", url);

			} else if (PUSH_TYPE_OPEN_PACKAGE.intValue() == pushTypeCode) {

				String url = jsonMessage.getString("url");

				// Code 5 also needs AoeUtil to map the app id to a package; without one, nothing
				// is posted.
				String packageName = AoeUtil.findPackageByAppId(context, appId);

				if (url == null || packageName == null) {
					return;
				}

				contentIntent.putExtra("pushType", PUSH_TYPE_OPEN_PACKAGE);
				contentIntent.putExtra("url", url);
				contentIntent.putExtra("package", packageName);

			} else if (PUSH_TYPE_DIALOG.intValue() == pushTypeCode) {

				// Code 6 needs all six dialog keys, and each value is passed on in the Intent
				// under the same name.
				String url = jsonMessage.getString("url");
				String dialogTitle = jsonMessage.getString("dialogTitle");
				String dialogMsg = jsonMessage.getString("dialogMsg");
				String loadTitle = jsonMessage.getString("loadTitle");
				String leftButton = jsonMessage.getString("leftButton");
				String rightButton = jsonMessage.getString("rightButton");

				if (url == null) {
					return;
				}

				contentIntent.putExtra("pushType", PUSH_TYPE_DIALOG);
				contentIntent.putExtra("url", url);
				contentIntent.putExtra("dialogTitle", dialogTitle);
				contentIntent.putExtra("dialogMsg", dialogMsg);
				contentIntent.putExtra("loadTitle", loadTitle);
				// 底部按钮
				contentIntent.putExtra("leftButton", leftButton);
				contentIntent.putExtra("rightButton", rightButton);
			}

			// The request code and the notification id are both random in 0–999, e.g.
			// Math.random() 0.4567 gives 456. Separate pushes usually post separate notifications,
			// and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code and
			// matching Intent.
			Integer pIntentRequestCode = (int) (Math.random() * 1000);

			PendingIntent pIntent = PendingIntent.getBroadcast(context, pIntentRequestCode, contentIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// 设置通知的事件消息
			notification.setLatestEventInfo(context, title, text, pIntent);

			// 把Notification传递给NotificationManager
			// 不同的编号，显示多条通知
			Integer manNotificationCode = (int) (Math.random() * 1000);

			manager.notify(manNotificationCode.intValue(), notification);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" for null or empty input or when decoding fails. Returns null when decoding works
	 * but the JSON cannot be parsed or lacks taskId. Otherwise returns the taskId string.
	 */
	public static String getTaskId(String message) {
		String taskId = "";

		if (message == null || "".equals(message)) {

			return taskId;
		}

		String msg = null;

		try {
			msg = AoeUtil.decodeString(message);
			taskId = null;

		} catch (UnsupportedEncodingException e) {

			return taskId;

		}

		try {

			JSONObject jsonMessage = new JSONObject(msg);

			try {
				taskId = jsonMessage.getString("taskId");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return taskId;
	}
}

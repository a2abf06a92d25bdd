/*
 * Shows a two-button alert whose title, message and button labels come from intent extras. When an
 * extra is absent the layout's own text stays, or the title falls back to a default. The confirm
 * button gets a ConfirmClickListener holding the whole intent, and the cancel button gets a
 * CancelClickListener. onCreate also keeps the app, task and message ids in fields. handleDownload
 * closes the activity, queues the intent's URL with DownloadManager and caches a "09" report line
 * built from those ids, so onCreate must have run on the same instance first.
 */
package com.cmcc.aoe.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AccountInfo;
import unnamed.AoeUtil;
import unnamed.CancelClickListener;
import unnamed.ConfirmClickListener;

public class MessageAlert extends Activity {

	/**
	 * Intent extra keys read in onCreate; the values they fetch are kept for the report that
	 * handleDownload writes.
	 */
	public static final String TASK_ID = "taskId";

	public static final String APP_ID = "appId";

	public static final String MSG_ID = "msgId";

	private String taskId;

	private String appId;

	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name in the running package's resources at runtime,
		// so these resource names must exist in whatever app bundles the layout.
		this.setContentView(this.getResources().getIdentifier("alert_message", "layout", this.getPackageName()));
		Intent intent = this.getIntent();

		// 初始化报表参数
		appId = intent.getStringExtra(APP_ID);
		taskId = intent.getStringExtra(TASK_ID);
		msgId = intent.getStringExtra(MSG_ID);

		String title = intent.getStringExtra("dialogTitle");
		if (title == null) {
			this.setTitle("提示");
		} else {
			this.setTitle(title);
		}

		TextView message = (TextView) this.findViewById(this.getResources().getIdentifier("message", "id", this
				.getPackageName()));
		String msg = intent.getStringExtra("dialogMsg");

		if (msg != null) {
			message.setText(msg);
		}

		Button confirm = (Button) this.findViewById(this.getResources().getIdentifier("confirm", "id", this
				.getPackageName()));
		String leftButton = intent.getStringExtra("leftButton");
		if (leftButton != null) {
			confirm.setText(leftButton);
		}

		confirm.setOnClickListener(new ConfirmClickListener(this, intent));

		Button cancle = (Button) this.findViewById(this.getResources().getIdentifier("cancle", "id", this
				.getPackageName()));
		String rightButton = intent.getStringExtra("rightButton");
		if (rightButton != null) {
			cancle.setText(rightButton);
		}

		cancle.setOnClickListener(new CancelClickListener(this));
	}

	public String encodeGB(String string) {

		// 转换中文编码
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
		return split[0];
	}

	public static void handleDownload(MessageAlert activity, Intent intent) {
		activity.finish();
		String url = intent.getStringExtra("url");
		String loadTitle = intent.getStringExtra("loadTitle");
		if (url == null) {
			Toast.makeText(activity, "下载地址错误", Toast.LENGTH_LONG).show();
			return;
		}

		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		if (loadTitle != null) {
			request.setTitle(loadTitle);
		}

		downloadManager.enqueue(request);

		String appId = activity.appId;
		AoeUtil aoeUtil = AoeUtil.getInstance(activity);
		AccountInfo accountInfo = aoeUtil.findByAppId(appId);
		// With no account for this app id, the record is cached with an empty token.
		String token = "";
		if (accountInfo != null) {
			token = accountInfo.getToken();
		}
		String reportKey = "09";
		String msgDT = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		// A missing message id is written back to the activity as "0", so the record still carries
		// a message id field.
		if (activity.msgId == null) {
			activity.msgId = "0";
		}
		String record = AoeUtil.joinWithPipe(reportKey, msgDT, activity.taskId, activity.msgId);

		if (!"".equals(record)) {
			AoeUtil.saveToCache(activity.appId, token, record);
		}
	}
}

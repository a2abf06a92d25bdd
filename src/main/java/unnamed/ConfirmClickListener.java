package unnamed;

import android.content.Intent;
import android.view.View;

import com.cmcc.aoe.activity.MessageAlert;

/**
 * MessageAlert's confirm button: starts the download and keeps the report record.
 */
public final class ConfirmClickListener implements View.OnClickListener {
	private MessageAlert activity;
	private Intent intent;

	public ConfirmClickListener(MessageAlert activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public final void onClick(View v) {
		// The intent given at construction is passed on as it is. The listener keeps no other
		// state.
		MessageAlert.handleDownload(this.activity, this.intent);
	}
}

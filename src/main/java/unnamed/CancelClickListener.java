/*
 * Finishes the activity it was given when the view is clicked, which closes the alert.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * MessageAlert's cancel button: closes the dialog.
 */
public final class CancelClickListener implements View.OnClickListener {
	private Activity activity;

	public CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.finish();
	}
}

package mm.purchasesdk.core.ui;

import android.view.View;

/**
 * The result dialog's action button (OK or buy again): closes the dialog, which reports the result
 * through its ResultCallback.
 */
public class ActionButtonListener implements View.OnClickListener {
	private final PayResultDialog dialog;

	public ActionButtonListener(PayResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// This button only dismisses the dialog, so OK and buy again act the same here.
		dialog.dismiss();
	}
}

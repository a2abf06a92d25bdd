package mm.purchasesdk.core.ui;

import android.view.View;

/**
 * The result dialog's close button: closes the dialog, which reports the result through its
 * ResultCallback.
 */
public class CloseButtonListener implements View.OnClickListener {
	private final PayResultDialog dialog;

	public CloseButtonListener(PayResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Same action as the action button: the dialog's dismiss reports the result.
		dialog.dismiss();
	}
}

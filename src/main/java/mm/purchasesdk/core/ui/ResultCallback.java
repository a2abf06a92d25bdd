package mm.purchasesdk.core.ui;

/**
 * Told when a result dialog goes away, before the dialog is removed.
 */
public interface ResultCallback {
	/**
	 * Runs before the dialog is removed, so its views still exist.
	 */
	void onDismiss();
}

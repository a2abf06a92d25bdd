package mm.purchasesdk.core.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables shared by the purchase dialogs.
 */
public class ViewUtil {

	/** A light panel with a grey border and rounded corners, behind the tip text. */
	public static Drawable createPanelBackground() {
		GradientDrawable panel = new GradientDrawable();
		panel.setColor(0xFFF7F7F7);
		// The stroke width and corner radius are raw pixels, not scaled by density.
		panel.setStroke(1, 0xFFC8C8C8);
		panel.setCornerRadius(6);
		return panel;
	}
}

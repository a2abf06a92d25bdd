/*
 * Gives the purchase dialogs a common base. The constructor works out an 8 dp padding and sets
 * ImageUtil's sizes from the screen. The create methods then build the shared title bar, close
 * button, action button and footer from plain views with flat colour fills. Subclasses place the
 * views these methods return and can call setFill to stretch the window. The payResult argument is
 * accepted but not kept.
 */
package mm.purchasesdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mm.purchasesdk.core.result.PayResult;

/**
 * Base of the purchase dialogs: a window that fills the screen and the parts every dialog shares,
 * the title bar, the close button, the action button and the footer.
 */
public class BaseDialog extends Dialog {

	/** Inner space of the backgrounds, in pixels. */
	protected int padding;

	public BaseDialog(Context context, int theme, PayResult payResult) {
		super(context, theme);
		// 8 dp in pixels; for example, a density of 1.5 gives 12.
		padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		// Each new dialog refreshes ImageUtil's static sizes from the screen of its own context.
		ImageUtil.init(context);
	}

	/** A plain rectangle of that colour whose padding is the given space on each side. */
	protected Drawable createBackground(int left, int top, int right, int bottom, int color) {
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(color);
		// A ShapeDrawable reports this padding to the view it backs, which is how the title and
		// the action button get their inner space.
		background.setPadding(left, top, right, bottom);
		return background;
	}

	/** Lets the window fill the screen. */
	protected void setFill() {
		// Width and height both become MATCH_PARENT, overriding the window size the theme would
		// give.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	protected View createTitleView(Context context) {
		TextView titleView = new TextView(context);
		titleView.setText("话费支付");
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundDrawable(createBackground(padding, padding, padding, padding, 0xFF1F6FB2));
		return titleView;
	}

	protected View createCloseButton(Context context, View.OnClickListener listener) {
		Button closeButton = new Button(context);
		closeButton.setText("关 闭");
		closeButton.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right alignment takes effect only when the button is placed in a LinearLayout, which
		// these params are built for.
		params.gravity = Gravity.RIGHT;
		closeButton.setLayoutParams(params);
		return closeButton;
	}

	/**
	 * Styles the button passed in instead of creating one, so the caller keeps its own instance;
	 * that same button is returned.
	 */
	protected View createActionButton(Button button, View.OnClickListener listener, String text) {
		button.setText(text);
		button.setTextSize(18);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(createBackground(padding, padding, padding, padding, 0xFFE8830C));
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels and are not scaled by density the way padding is.
		params.setMargins(10, 10, 10, 0);
		button.setLayoutParams(params);
		return button;
	}

	protected View createFooter(Context context) {
		TextView footer = new TextView(context);
		footer.setText("中国移动 客服电话 10086");
		footer.setTextSize(12);
		footer.setTextColor(0xFF818181);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		return footer;
	}
}

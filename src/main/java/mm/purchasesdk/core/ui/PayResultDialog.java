/*
 * Shows a translucent dialog that reports how a purchase ended. The constructor picks the title,
 * icon, colours, message, button label and whether a tip panel appears, based on the result code,
 * the return object and the PayResult message. show() then builds a vertical LinearLayout inside a
 * ScrollView. The layout holds a title, a close button, the result panel, the action button, the
 * optional tip and a footer, all from BaseDialog helpers. Clicks go to ActionButtonListener and
 * CloseButtonListener. dismiss() notifies the ResultCallback before the window closes.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseInfo;
import mm.purchasesdk.core.ResultCodes;
import mm.purchasesdk.core.result.PayResult;
import mm.purchasesdk.core.utils.DeviceUtil;
import mm.purchasesdk.core.utils.Logger;

public final class PayResultDialog extends BaseDialog {

	private final String TAG = "ResultDialog";

	private ImageView iconView = null;
	private TextView messageView = null;
	private String title = "";
	private String mMessage = "";
	private String buttonText = "";
	private Bitmap iconBitmap;

	Button actionButton;

	private int textColor;
	ResultCallback dialogCallback;

	private Drawable panelBackground;
	private Drawable scrollBackground;

	private ScrollView scrollView;
	Context mContext;
	private PayResult payResult;

	HashMap returnObject;
	PurchaseInfo purchaseInfo;

	Handler callbackHandler;
	Handler uiHandler;

	int mResultCode;

	/**
	 * Set in both branches of the constructor: true only for codes 101, 102 and 104, and show()
	 * adds the tip panel only when it is true.
	 */
	private Boolean showTip = true;

	/**
	 * Field initialisers run before the constructor body, so both listeners receive this dialog
	 * before any of its other fields are set.
	 */
	private View.OnClickListener buttonListener = new ActionButtonListener(this);
	private View.OnClickListener closeListener = new CloseButtonListener(this);

	@Override
	public void dismiss() {
		// The callback is told first and the window closes afterwards; dialogCallback is
		// dereferenced without a check, so it must be non-null.
		dialogCallback.onDismiss();
		super.dismiss();
	}

	public PayResultDialog(Context context, PurchaseInfo purchaseInfo,
			Handler callbackHandler, Handler uiHandler, int resultCode,
			HashMap returnObject, PayResult payResult,
			ResultCallback dialogCallback) {
		super(context, android.R.style.Theme_Translucent, payResult);
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		setOwnerActivity((Activity) context);
	    Window window = getWindow();
	    // requestFeature has to come before content is set, and setContentView only runs later in
	    // show(); the layout draws its own title row through createTitleView.
	    window.requestFeature(Window.FEATURE_NO_TITLE);

		this.mContext = context;
		this.mResultCode = resultCode;
		this.callbackHandler = callbackHandler;
		this.uiHandler = uiHandler;
		this.purchaseInfo = purchaseInfo;
		this.returnObject = returnObject;
		this.dialogCallback = dialogCallback;
		this.payResult = payResult;

		actionButton = new Button(context);

		// Codes 101, 102 and 104 take the success path and every other code takes the failure
		// path. 104 gets its own title and its own reason text, while 101 and 102 both show the
		// reason for 102.
		if (mResultCode == 102
				|| resultCode == 104
				|| resultCode == 101) {

			if (resultCode == 104) {
				title = "你已经购买了此商品，请继续使用";
			} else {
				title = "支 付 成 功";
			}
			buttonText = "确 定";
			iconBitmap = ImageUtil.load(this.mContext,
					"mmiap/image/vertical/icon_success.gif");
			textColor = -11037110;

			if (mResultCode == 104) {
				mMessage = ResultCodes.getReason(mResultCode);
			} else {
				mMessage = ResultCodes
						.getReason(102);
			}
			showTip = true;

		} else {
			title = "支 付 失 败";
			showTip = false;
			textColor = -4703429;

			// A failure without a return object shows the info icon, and a failure with one shows
			// the false icon; both cases log the code.
			if (this.returnObject == null) {
				Logger.log(TAG, "mReturnObject null order fail ="
						+ resultCode);

				iconBitmap = ImageUtil.load(this.mContext,
						"mmiap/image/vertical/icon_info.gif");
			} else {
				Logger.log(TAG, "mReturnObject order fail ="
						+ resultCode);

				iconBitmap = ImageUtil.load(this.mContext,
						"mmiap/image/vertical/icon_false.gif");

			}

			// When getMessage() returns null or the "" literal, the reason for the code is used.
			// Otherwise the code is appended to the text, so message "X" with code 401 becomes
			// "X401".
			if (this.payResult.getMessage() == null
					|| this.payResult.getMessage() == "") {
				mMessage = ResultCodes.getReason(resultCode);
			} else {
				mMessage = this.payResult.getMessage() + resultCode;
			}

			// Only the button label depends on these codes: 403, 404 and 115 get one label and
			// every other failure gets the confirm label.
			if (resultCode == 403 || resultCode == 404
					|| resultCode == 115) {
				buttonText = "重 新 购 买";
			} else {
				buttonText = "确 定";
			}
		}

		// The field is still null here, so the nine-patch panel image is loaded once per dialog;
		// if the load returns null the panel keeps a null background.
		if (this.panelBackground == null) {
			Bitmap bitmap = ImageUtil.load(this.mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				
				// The chunk stored in the .9.png tells NinePatchDrawable which areas stretch, and
				// the empty Rect gives the panel zero padding.
				byte[] ninePatchChunk = bitmap.getNinePatchChunk();
		        NinePatch.isNinePatchChunk(ninePatchChunk);
				this.panelBackground = new NinePatchDrawable(bitmap,
						ninePatchChunk, new Rect(), null);
			}
		}

		// padding and createBackground come from BaseDialog; this drawable becomes the ScrollView
		// background in show().
		this.scrollBackground = createBackground(padding, padding, padding,
				padding, -2828840);
	}

	/**
	 * The whole view tree is rebuilt from the constructor's fields on each call, and
	 * setCancelable(false) stops the back key from closing it, leaving the two buttons.
	 */
	@Override
	public void show() {
		setFill();

		LinearLayout rootLayout = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootParam.gravity = Gravity.CENTER_HORIZONTAL;

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootParam);

		View titleView = createTitleView(this.mContext);
		rootLayout.addView(titleView);

		rootLayout.addView(createCloseButton(this.mContext, this.closeListener));

		LinearLayout messageLayout = new LinearLayout(this.mContext);
		int infoWidth = DeviceUtil.screenWidth;
		// The result panel is as tall as ImageUtil.screenHeight; infoHeight is then reused for the
		// rows inside the panel.
		int infoHeight = ImageUtil.screenHeight;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, infoHeight);
		param.gravity = Gravity.CENTER_HORIZONTAL;

		param.topMargin = ImageUtil.topMargin;
		param.leftMargin = 5;
		param.rightMargin = 5;

		messageLayout.setOrientation(LinearLayout.VERTICAL);
		messageLayout.setLayoutParams(param);
		messageLayout.setBackgroundDrawable(this.panelBackground);

		// The icon-and-title row takes 65% of that height when density is below 1 and 75%
		// otherwise: with screenHeight 200 that is 130 or 150.
		if (DeviceUtil.density < 1) {
			infoHeight = (int) (ImageUtil.screenHeight * 0.65);
		} else {
			infoHeight = (int) (ImageUtil.screenHeight * 0.75);
		}

		LinearLayout infoLayout = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, infoHeight);
		infoLayout.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.setLayoutParams(infoParam);
		infoLayout.setGravity(android.view.Gravity.CENTER);

		ImageView imageView = new ImageView(this.mContext);
		imageView.setImageBitmap(this.iconBitmap);

		infoLayout.addView(imageView);

		TextView textView = new TextView(this.mContext);
		textView.setTextSize(25);
		textView.setTextColor(this.textColor);
		textView.setGravity(android.view.Gravity.CENTER);
		textView.setText(this.title);

		LinearLayout.LayoutParams infoTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoTextParam.leftMargin = 10;
		infoTextParam.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(infoTextParam);

		infoLayout.addView(textView);

		messageLayout.addView(infoLayout);

		TextView divider = new TextView(this.mContext);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);

		divider.setLayoutParams(dividerParams);

	    BitmapDrawable bd = new BitmapDrawable(ImageUtil.load(this.mContext, "mmiap/image/vertical/line.png"));
	    divider.setBackgroundDrawable(bd);
   		
   		messageLayout.addView(divider);

		this.messageView = new TextView(this.mContext);
		
		// The message row gets what remains after the title row and the 2-pixel divider: with
		// screenHeight 200 and a 150 row, 200 - 150 - 2 = 48.
		infoHeight = ImageUtil.screenHeight-infoHeight-2;
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, infoHeight);
		param.gravity = Gravity.CENTER;
		this.messageView.setGravity(android.view.Gravity.CENTER);
		this.messageView.setLayoutParams(param);

		this.messageView.setTextColor(0xFF818181);

		this.messageView.setText(this.mMessage);
		// Messages shorter than 25 characters use size 15, and longer ones drop to 12 within the
		// same fixed row height.
		if (mMessage.length() < 25) {
			this.messageView.setTextSize(15);
		} else {
			this.messageView.setTextSize(12);
		}


		messageLayout.addView(this.messageView);

		rootLayout.addView(messageLayout);

		// actionButton was created in the constructor; createActionButton attaches buttonListener
		// and the label chosen there.
		rootLayout.addView(createActionButton(actionButton,
				this.buttonListener, this.buttonText));

		if (this.showTip) {
			LinearLayout tipLayout = new LinearLayout(this.mContext);
			
			LinearLayout.LayoutParams tipLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			tipLayoutParam.leftMargin = 10;
			tipLayoutParam.rightMargin = 10;
			tipLayoutParam.topMargin = 10;
			tipLayoutParam.bottomMargin = 10;
			
			tipLayout.setLayoutParams(tipLayoutParam);
			
			tipLayout.setBackgroundDrawable(ViewUtil.createPanelBackground());
			tipLayout.setPadding(6,6,6,6);

			TextView tipView = new TextView(this.mContext);

			tipView.setTextColor(0xFF818181);
			
			
			// The tip shows the text returned by DeviceUtil.getPhoneNumber(), and a fixed notice
			// when that returns null.
			String message = DeviceUtil.getPhoneNumber();

			if (message == null) {
				message = "欢迎您使用中国移动手机话费支付功能，您可登陆a.10086.cn或拨打10086查询购买记录.";
			}

			tipView.setText(message);
			tipView.setTextSize(ImageUtil.textSize);
			
			// Keeps the added spacing at 1.0 and adds 30% to each line's height.
			tipView.setLineSpacing(1.0f, 1.3f);

			tipLayout.addView(tipView);

			rootLayout.addView(tipLayout);
		}

		View footerView = createFooter(this.mContext);
		rootLayout.addView(footerView);

		this.scrollView = new ScrollView(this.mContext);
		LinearLayout.LayoutParams rootScrollLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.scrollView = new ScrollView(this.mContext);
		this.scrollView.setLayoutParams(rootScrollLayoutParam);
		scrollView.setFillViewport(true);//将ScrollView里面的View设为FILL_PARENT,使之能充满全屏

		this.scrollView.setBackgroundDrawable(this.scrollBackground);
		
		scrollView.addView(rootLayout);
		
		// With the ScrollView as the content, the column scrolls when it is taller than the
		// window.
		setContentView(this.scrollView);
		setCancelable(false);
		super.show();
	}

}

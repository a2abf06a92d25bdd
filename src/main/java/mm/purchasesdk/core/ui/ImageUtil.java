package mm.purchasesdk.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the dialogs' images from the app's assets and holds the sizes the dialogs are laid out
 * with.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/** Height of the result panel, in pixels: half the screen's height. */
	public static int screenHeight;
	/** Space above the result panel, in pixels. */
	public static int topMargin;
	/** Size of the tip text, in sp. */
	public static float textSize = 13;

	/** Takes the sizes from the screen the dialog is shown on. */
	static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Holds half the screen height: a screen 1920 pixels high gives 960.
		screenHeight = dm.heightPixels / 2;
		// Converts 10 dp to pixels: 30 at density 3.
		topMargin = (int) (10 * dm.density);
	}

	/** The image at that asset path, or null when it cannot be read. */
	public static Bitmap load(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			// decodeStream also returns null for data that is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + path, e);
			return null;
		} finally {
			// Closed in every case. An error on close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

/*
 * Reads device facts through the context that AppContextHolder provides. Both metric methods look
 * up a system service by a decoded name, cast it to WindowManager and fill a fresh DisplayMetrics
 * from the default display. mainHandler runs posted work on the main thread.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import decoder.StringDecoder;

public class DeviceUtils {

	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static boolean isDebuggable() {
		// The masked flag is nonzero only when the app is built as debuggable.
		return (0 != (AppContextHolder.getInstance().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static int[] getScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) AppContextHolder.getInstance().getContext()
				.getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Width comes first, height second.
		return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
	}

	public static float getDensity() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) AppContextHolder.getInstance().getContext()
				.getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.density;
	}
}

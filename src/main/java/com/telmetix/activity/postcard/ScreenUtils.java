package com.telmetix.activity.postcard;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels. The getters read the display themselves, so they also work before
 * initScreen has been called.
 */
public class ScreenUtils {

	/**
	 * Zero until initScreen runs. The getters treat zero as unset and fall back to the system-wide
	 * display metrics.
	 */
	private static int screenW;
	private static int screenH;

	/**
	 * Caches this activity's display size in pixels. Each call overwrites the previous values.
	 */
	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	public static int getScreenW() {
		return screenW > 0 ? screenW : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return screenH > 0 ? screenH : Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}

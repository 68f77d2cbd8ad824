/*
 * Converts dp to whole pixels by screen density, rounding to nearest; e.g. 10 dp at density 1.5
 * gives 15.
 */
package com.telmetix.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class AndroidUtils {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, int dpValue) {
		return dip2px(context, (float) dpValue);
	}
}

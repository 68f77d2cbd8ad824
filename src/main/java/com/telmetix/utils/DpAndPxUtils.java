/*
 * Multiplies dip by density, adds 0.5 and truncates; e.g. 3 dp at density 2 gives 6.
 */
package com.telmetix.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DpAndPxUtils {

	public static int dipToPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}

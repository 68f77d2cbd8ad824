/*
 * Wraps Toast.makeText with LENGTH_SHORT so a message takes one call.
 */
package com.milara.testtools.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面相关的工具方法。
 */
public class UIUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

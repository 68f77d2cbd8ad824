/*
 * Writes warning-level log lines only while log_flag is true; false by default.
 */
package com.telmetix.utils;

import android.util.Log;

public class LogUtils {
	public static boolean log_flag = false;

	public static void Log(String key, String value) {

		if (log_flag) {
			Log.w(key, value);
		}
	}
}

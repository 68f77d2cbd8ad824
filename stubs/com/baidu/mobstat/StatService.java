// Stand-in for the Baidu analytics SDK: records nothing, sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(android.app.Fragment fragment) {
	}

	public static void onPause(android.app.Fragment fragment) {
	}

	public static void onResume(android.support.v4.app.Fragment fragment) {
	}

	public static void onPause(android.support.v4.app.Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}

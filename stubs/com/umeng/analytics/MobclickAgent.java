// Stand-in for the Umeng analytics SDK: sends nothing; keeps only the last event's id, for tests.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	/** The id of the last event the app sent. */
	public static String lastEvent;

	public static void onEvent(Context context, String eventId) {
		lastEvent = eventId;
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}

	public static void onProfileSignOff() {
	}
}

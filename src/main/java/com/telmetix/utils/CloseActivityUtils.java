package com.telmetix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities of the settings/account screens.
 */
public class CloseActivityUtils {

	/**
	 * The list is static, so every activity in it stays reachable until it is taken out again.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
}

package com.telmetix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the recommendation feed, all in one text form (yyyy-MM-dd). A static day offset counts
 * how many days back the feed has been loaded.
 */
public class DateUtils {

	/**
	 * This offset is shared by all callers. It grows only through getPrevDate(..., true) and
	 * returns to 0 only through resetDayNum.
	 */
	private static int dayNum = 0;

	public static void resetDayNum() {
		dayNum = 0;
	}

	public static String getCurrentDate() {
		return format(Calendar.getInstance());
	}

	/**
	 * @param y year, m month (1-12), d day of the date to count back from
	 * @param advance true moves the offset one day further back first
	 * @return the date that lies the offset's number of days before y-m-d
	 */
	public static String getPrevDate(int y, int m, int d, boolean advance) {
		if (advance) {
			dayNum++;
		}
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence m - 1. The time of day stays at the current time.
		c.set(y, m - 1, d);
		// Calendar rolls over month and year ends. For example, day 1 of a month with offset 1
		// gives the last day of the month before.
		c.add(Calendar.DAY_OF_MONTH, -dayNum);
		return format(c);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		// The + 1 turns Calendar's 0-based month into 1-12, the form getPrevDate expects.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	private static String format(Calendar c) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}

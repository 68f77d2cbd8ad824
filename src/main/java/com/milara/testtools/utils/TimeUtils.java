/*
 * Formats epoch milliseconds as text, creating a new SimpleDateFormat on every call.
 */
package com.milara.testtools.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 各种时间转换方法的工具类。
 * 
 * 
 */
public class TimeUtils {

	/**
	 * 按指定格式格式化日期
	 * 
	 * @param time
	 * @param formatString
	 * @return
	 */
	public static String getTime(long time, String formatString) {
		// Uses the default time zone and locale; an invalid pattern makes this constructor throw
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		String dateString = sdf.format(time);
		return dateString;
	}

	/**
	 * 按照"HH:mm:ss"的格式返回当前的时间。
	 * 
	 * @return 当前时间。
	 */
	public static String getCurrentTime() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(currentTime);
	}

	/**
	 * 获取指定时间，时间格式：HH:mm:ss
	 * 
	 * @param calendarTimeInMillis
	 * @return
	 */
	public static String getSpecTime(long calendarTimeInMillis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// The zone is fixed to GMT, so 3723000 ms prints as 01:02:03 whatever the device zone is.
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return format.format(calendarTimeInMillis);
	}

}

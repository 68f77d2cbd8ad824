/*
 * Formats millisecond values as time strings with SimpleDateFormat, building a new formatter on
 * each call.
 */
package com.milara.net.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 格式化时间
 * 
 */
public class TimeTransUtils {
	/**
	 * 根据传递的时间毫秒数转换为指定格式的时间
	 * 
	 * @param time
	 *            时间毫秒值
	 * @param timePattern
	 *            转换格式
	 */
	public static String getTime(long time, String timePattern) {
		SimpleDateFormat format = new SimpleDateFormat(timePattern);
		String date = format.format(time);
		return date;
	}

	/**
	 * 得到当前系统时间，格式为：HH:mm:ss
	 */
	public static String getCurrentTime() {
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(currentTimeMillis);
	}
	
	/**
	 * 从1970年到指定毫秒数的格式化时间
	 */
	public static String getSpecTime(long millisecond){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// Fixing the zone at GMT+00:00 makes the value read as an elapsed duration: 3,725,000 ms
		// gives "01:02:05". Since HH runs 0 to 23, 90,000,000 ms (25 h) gives "01:00:00".
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return sdf.format(millisecond);
	}
}

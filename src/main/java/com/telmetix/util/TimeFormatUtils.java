/*
 * Formats durations as zero-padded minute:second or hour:minute:second text, and epoch
 * milliseconds as local date strings; the millisecond converter drops any sub-second remainder and
 * delegates to the seconds converter.
 */
package com.telmetix.util;

import java.text.SimpleDateFormat;

public class TimeFormatUtils {

	/***
	 * 将long转换为00:00 格式
	 * 
	 * @param milliSeconds
	 * @return
	 */
	public static String convMsToMin(Long milliSeconds) {
		// Minutes are not capped at an hour, so 3,725,000 ms (1 h 2 min 5 s) gives "62:05";
		// null fails on unboxing.
		return convSecToMin(milliSeconds / 1000);
	}

	/**
	 * 将毫秒转换为时分秒
	 * 
	 * @param milliSeconds
	 * @return
	 */
	private static String formatLongToTimeStr(Long milliSeconds) {
		int hour = 0;
		int minute = 0;
		// Whole seconds carry into minutes and minutes into hours. For example, 3,725,000 ms gives
		// 3725 s, then 62 min 5 s, then 1 h 2 min, so the result is "01:02:05".
		int second = milliSeconds.intValue() / 1000;

		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return (getTwoLength(hour) + ":" + getTwoLength(minute) + ":" + getTwoLength(second));
	}

	private static String getTwoLength(final int data) {
		return data < 10 ? "0" + data : "" + data;
	}
	
	/**
	 * Pads each part to two digits but never truncates, so 65 gives "01:05" and 6000 gives
	 * "100:00".
	 */
	public static String convSecToMin(long seconds) {
		if (seconds == 0) {
			return "00:00";
		} else {
			StringBuilder time = new StringBuilder();
			long minPart = seconds / 60;
			long secPart = seconds % 60;
			if (minPart < 10) {
				time.append("0");
			}
			time.append(minPart + ":");
			if (secPart < 10) {
				time.append("0");
			}
			time.append(secPart);
			return time.toString();
		}
	}
	
	public static String getYMDHMS(long time) {
		// A new formatter is built on each call; it uses the default time zone and locale and
		// reads the long as epoch milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(time);
	}
	
	public static String getYMD(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(time);
	}

}

package com.milara.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logger
 *
 */
public class Log {
	private static final String tag = "Log";
	
	/**
	 * Public and mutable: one flag turns all output from this class on or off at runtime, and it
	 * starts off.
	 */
	public static  AtomicBoolean DEBUG = new AtomicBoolean(false);

	private Log() {}

	/**
	 * Does nothing, so DEBUG stays as set elsewhere.
	 */
	public static void initDebugLevel(Context context) {
	}

	/**
	 * Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		// Every method returns 0, false or null when DEBUG is off, so callers cannot tell
		// suppressed output from a real result.
		if(!DEBUG.get()) return 0;
		// Appending "" turns a null message into the text "null" instead of passing null to the
		// platform logger.
		return android.util.Log.v(tag, msg+"");
	}

	/**
	 * Send a VERBOSE log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int v(String tag, String msg, Throwable tr) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.v(tag, msg+"", tr);
	}

	/**
	 * Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		if(!DEBUG.get()) return 0;
		// Long messages are split because the platform truncates long log lines; only one split is
		// made, so a message of 7000 chars logs as 3000 then 4000.
		if(msg.length() > 3000) {  
			android.util.Log.d(tag, msg.substring(0, 3000));  
			// Only the second part's return value is passed back to the caller.
			return android.util.Log.d(tag, msg.substring(3000));  
		} else {  
			// msg is dereferenced by length() above, so a null message throws here even though +""
			// is applied.
			return android.util.Log.d(tag, msg+"");  
		}
	}

	/**
	 * Send a DEBUG log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int d(String tag, String msg, Throwable tr) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.d(tag, msg+"", tr);
	}

	/**
	 * Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.i(tag, msg+"");
	}

	/**
	 * Send a INFO log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int i(String tag, String msg, Throwable tr) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.i(tag, msg+"", tr);
	}

	/**
	 * Send an WARN log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.w(tag, msg+"");
	}

	/**
	 * Send a WARN log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int w(String tag, String msg, Throwable tr) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.w(tag, msg+"", tr);
	}

	/**
	 * Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.e(tag, msg+"");
	}

	/**
	 * Send a ERROR log message and log the exception.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int e(String tag, String msg, Throwable tr) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.e(tag, msg+"", tr);
	}
	
	public static String getStackTraceString(Throwable tr) {
		// Returns null rather than a trace when debug is off; callers concatenating it will see
		// "null".
		if(!DEBUG.get()) return null;
		return android.util.Log.getStackTraceString(tr);
	}
		
	public static boolean isLoggable(String tag, int level) {
		if(!DEBUG.get()) return false;
		return android.util.Log.isLoggable(tag, level);
	}
	
	public static int println(int priority, String tag, String msg) {
		if(!DEBUG.get()) return 0;
		return android.util.Log.println(priority, tag, msg+"");
	}
	
	public static String getTag(Class clazz) {
		// Simple names are not unique across packages, so two classes with the same name share a
		// tag.
		return clazz.getSimpleName();
	}
}

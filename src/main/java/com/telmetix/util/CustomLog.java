/*
 * Forwards messages to android.util.Log under one fixed tag, or to standard output for system,
 * each only while DEBUG is true.
 */
package com.telmetix.util;

import android.util.Log;

public class CustomLog {
	private static final String tag = "KUKE";
	
	/**
	 * This is a compile-time constant, and setting it to false silences every method here.
	 */
	public static final boolean DEBUG = true;
	

	public static void e(String log){
		if(DEBUG){
			Log.e(tag, log);
		}
	}
	
	public static void w(String log){
		if(DEBUG){
			Log.w(tag, log);
		}
	}
	
	public static void i(String log){
		if(DEBUG){
			Log.i(tag, log);
		}
		
		
	}
	
	public static void d(String log){
		if(DEBUG){
			Log.d(tag, log);;
		}
	}
	
	public static void v(String log){
		if(DEBUG){
			Log.v(tag, log);;
		}
	}
	
	public static void system(String log) {
		if(DEBUG){
			System.out.println(log);
		}
		
	}

}

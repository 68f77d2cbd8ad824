/*
 * Shared static values for the request code: a default service URL, a 5000 ms connect timeout,
 * network state codes, and the key names used in the nested request parameter map. All fields
 * except NETWORK_CONNECTTING are non-final and can be reassigned at runtime.
 */
package com.milara.net;

/**
 * Network monitor states and common request constants
 * 
 * 
 */
public class GlobalConstans {

	/**
	 * 请求URL参数
	 */
	public static String KUKE_REQUEST_URL = "http://services.music-library.example/aif/musiclibrary/getInstrumentTopList";

	/**
	 * 与KUKE服务器连接的时间毫秒数
	 */
	public static int KUKE_CONNECTION_TIME_OUT = 5 * 1000;

	/**
	 * 网络连接状态类型
	 */
	public static int NETWORK_CONNECTED = 0;
	/**
	 * The async tasks send a request only when the state equals the Wi-Fi or mobile code; any
	 * other code gives a null response.
	 */
	public static int NETWORK_WIFI_CONNECTED = 1;
	public static int NETWORK_MOBILE_CONNECTED = 2;
	public static int NETWORK_DISCONNECTED = 3;
	public static final int NETWORK_CONNECTTING = 4;

	/**
	 * 请求方式
	 * 
	 */
	public static String KUKE_REQUEST_METHOD = "method";

	public static String KUKE_REQUEST_URL_PARAMS = "urlParams";

	public static String KUKE_REQUEST_HEADER = "headers";

	public static String KUKE_REQUEST_BODYS = "bodyParams";

	/**
	 * 服务器接入网络的连接的毫秒起始计时记录
	 */
	public static long START_TIME = 0; // 全局
	public static long START_TIME_ONCE = 0; // 用于指定接口请求

}

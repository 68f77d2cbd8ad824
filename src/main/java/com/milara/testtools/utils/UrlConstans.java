/*
 * Holds one network test address in a public, mutable static field.
 */
package com.milara.testtools.utils;

public class UrlConstans {
	// 网络测试地址
	public static String NETWORK_URL = "http://www.26825.com/url/028.htm";
}

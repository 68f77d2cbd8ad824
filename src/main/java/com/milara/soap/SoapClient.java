/*
 * Sends requests through one shared ThreadSafeHttpClient and returns each response body as a
 * String. execute issues executeGet and executePost issues executePost; both log the body when
 * Log.DEBUG is set and pass any IOException on to the caller.
 */
package com.milara.soap;

import com.milara.http.KukeHttpClient;
import com.milara.http.KukeHttpResponse;
import com.milara.http.ThreadSafeHttpClient;
import com.milara.util.Log;

import java.io.IOException;
import java.util.Map;

public class SoapClient {
	private static final String tag = Log.getTag(SoapClient.class);
	// 单例
	private static KukeHttpClient mKukeHttpClient;

	/**
	 * 获取实例
	 */
	private static synchronized KukeHttpClient getKukeHttpClient() {
		// Synchronized lazy creation: the client is built once, with arguments 20000 and 20000,
		// and every later call reuses it.
		if (mKukeHttpClient == null) {
			mKukeHttpClient = new ThreadSafeHttpClient(20000, 20000);
			return mKukeHttpClient;
		}
		return mKukeHttpClient;
	}

	public static String execute(String url, Map<String, String> params)
			throws IOException {
		KukeHttpResponse response = getKukeHttpClient().executeGet(url, params);
		String ret = response.getSimpleString();
		if (Log.DEBUG.get()) {
			Log.d(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>response:" + ret);
		}
		return ret;
	}

	public static String executePost(String url, Map<String, String> params)
			throws IOException {
		KukeHttpResponse response = getKukeHttpClient().executePost(url, params);
		String ret = response.getSimpleString();
		if (Log.DEBUG.get()) {
			Log.d(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>response:" + ret);
		}
		return ret;
	}

}

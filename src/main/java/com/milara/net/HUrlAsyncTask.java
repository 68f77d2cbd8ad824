package com.milara.net;

import android.content.Context;
import android.os.AsyncTask;

import com.milara.net.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * a request implement by HttpUrlConnection
 * 
 * 
 */
public class HUrlAsyncTask {

	private Context context;

	private KukeHUrlAsyncTask mAsyncTask;

	private OnPostExecuteListener listener;

	public HUrlAsyncTask(Context context) {
		super();
		this.context = context;
		this.mAsyncTask = new KukeHUrlAsyncTask(context);
	}

	public interface OnPostExecuteListener {
		/**
		 * return response byte array
		 * 
		 * @param response
		 * @return String
		 */
		public String onPostExecute(byte[] response);
	}

	/**
	 * HTTP GET method
	 * 
	 * @param url
	 *            String 请求地址
	 * @param urlParams
	 *            Map 请求参数
	 * @param headers
	 *            Map 请求参数集合包含了用户自定义个键值对以及当前平台的一些信息
	 * @param listener
	 *            OnPostExecuteListener 异步返回
	 */
	public void execute(String url, Map<String, Map<String, String>> urlParams,
			Map<String, Map<String, String>> headers, OnPostExecuteListener listener) {
		execute("GET", url, urlParams, headers, null, listener);
	}

	/**
	 * 
	 * @param requestMethod
	 *            String HTTP method
	 * @param url
	 *            String 请求地址
	 * @param headers
	 *            Map 请求参数集合包含了用户自定义个键值对以及当前平台的一些信息
	 * @param bodyParams
	 *            Map 请求请求体参数
	 * @param listener
	 *            OnPostExecuteListener 异步返回
	 */
	public void execute(String requestMethod, String url, Map<String, Map<String, String>> urlParams,
			Map<String, Map<String, String>> headers, Map<String, Map<String, String>> bodyParams,
			OnPostExecuteListener listener) {
		this.listener = listener;
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
		// Same merge order as the other client: URL parts first, then headers, then body, with
		// later equal keys replacing earlier ones.
		Map<String, Map<String, String>> urlMap = compseUrlParams(requestMethod, url, urlParams);
		params.putAll(urlMap);
		if (headers != null && headers.size() > 0) {
			params.putAll(headers);
		}
		if (bodyParams != null && bodyParams.size() > 0) {
			params.putAll(bodyParams);
		}
		if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.PENDING || mAsyncTask.isCancelled()) {
			mAsyncTask = new KukeHUrlAsyncTask(context);
		}
		// Execute is single-use per task instance, so a used or cancelled task is replaced by a
		// new one before each call.
		mAsyncTask.execute(params);
	}

	/**
	 * 将URL封装成参数Map<br/>
	 * 重新生成请求的url
	 * 
	 * @param requestMethod
	 *            String
	 * @param url
	 *            String url and params
	 * @return Map<String, Map<String, String>>
	 */
	private Map<String, Map<String, String>> compseUrlParams(String requestMethod, String url,
			Map<String, Map<String, String>> urlParams) {
		Map<String, Map<String, String>> requestMap = new HashMap<String, Map<String, String>>();
		// Empty or null method or URL throws at once on the caller's thread instead of failing
		// inside the background task.
		if (requestMethod == null || requestMethod.equals("") || url == null || url.equals("")) {
			throw new RuntimeException("url or method is can not be null or '' ");
		}
		Map<String, String> methodMap = new HashMap<String, String>();
		methodMap.put(GlobalConstans.KUKE_REQUEST_METHOD, requestMethod);
		requestMap.put(GlobalConstans.KUKE_REQUEST_METHOD, methodMap);
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put(GlobalConstans.KUKE_REQUEST_URL, url);
		requestMap.put(GlobalConstans.KUKE_REQUEST_URL, urlMap);
		if (urlParams != null) {
			requestMap.putAll(urlParams);
		}
		return requestMap;
	}

	/**
	 * Cancelling with mAsyncTask null creates and cancels a new task; a later execute replaces it
	 * with a fresh one.
	 */
	public void cancel() {
		if (mAsyncTask == null) {
			mAsyncTask = new KukeHUrlAsyncTask(context);
		}
		mAsyncTask.cancel(true);
	}

	public class KukeHUrlAsyncTask extends AsyncTask<Map<String, Map<String, String>>, Void, byte[]> {

		private Context context;

		public KukeHUrlAsyncTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(Map<String, Map<String, String>>... params) {
			byte[] response = null;
			// Only Wi-Fi or mobile states proceed; every other state gives the listener a null
			// result.
			int networkState = NetworkUtils.getNetworkState(context);
			if (networkState == GlobalConstans.NETWORK_WIFI_CONNECTED
					|| networkState == GlobalConstans.NETWORK_MOBILE_CONNECTED) {
				// The whole merged map goes to the connection, so the keys it reads must match the
				// ones compseUrlParams wrote.
				response = new HUrlConnection().performRequest(params[0]);
			}
			return response;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Called on the UI thread. A null result means either no network or whatever null the
			// connection returned on failure.
			if (listener != null) {
				listener.onPostExecute(result);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}

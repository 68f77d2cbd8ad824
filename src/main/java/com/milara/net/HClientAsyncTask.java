package com.milara.net;

import android.content.Context;
import android.os.AsyncTask;

import com.milara.net.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to performance async request
 * 
 * 
 */
public class HClientAsyncTask {
	/** Interface：获取数据的接口 */
	public interface OnPostExecuteListener {
		/**
		 * @param response
		 *            返回响应内容byte数组，供调用者使用
		 * @return String 数据格式可根据自己平台定制化内容
		 */
		public String onPostExecute(byte[] response);
	}

	private Context context;

	private KukeHClientAsyncTask mAsyncTask;

	private OnPostExecuteListener listener;

	public HClientAsyncTask(Context context) {
		super();
		this.context = context;
		this.mAsyncTask = new KukeHClientAsyncTask(context);
	}

	/**
	 * request with GET method,use default request method
	 * 
	 * @param url
	 *            String 请求地址
	 * @param headers
	 *            Map 请求参数集合包含了用户自定义个键值对以及当前平台的一些信息
	 * @param listener
	 */
	public void execute(String url, Map<String, Map<String, String>> urlParams,
			Map<String, Map<String, String>> headers, OnPostExecuteListener listener) {
		execute("GET", url, urlParams, headers, null, listener);
	}

	/**
	 * request with any method
	 * 
	 * @param url
	 *            String 请求地址
	 * @param headers
	 *            Map 请求参数集合
	 * @param listener
	 */
	public void execute(String requestMethod, String url, Map<String, Map<String, String>> urlParams,
			Map<String, Map<String, String>> headers, Map<String, Map<String, String>> bodyParams,
			OnPostExecuteListener listener) {
		this.listener = listener;
		// Every part goes into one flat map, and putAll replaces equal keys. Headers override URL
		// parts and body parts override both, so a caller key "method" or the request URL key
		// would replace the real value.
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
		// Throws RuntimeException on the calling thread before anything runs when the method or
		// URL is null or empty.
		Map<String, Map<String, String>> urlMap = compseUrlParams(requestMethod, url, urlParams);
		params.putAll(urlMap);
		if (headers != null && headers.size() > 0) {
			params.putAll(headers);
		}
		if (bodyParams != null && bodyParams.size() > 0) {
			params.putAll(bodyParams);
		}
		if (mAsyncTask == null || mAsyncTask.isCancelled()
				|| mAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
			mAsyncTask = new KukeHClientAsyncTask(context);
		}
		// AsyncTask runs a given instance only once, so a used or cancelled task is replaced by a
		// fresh one before each execute.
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
		// Validation comes before any map is filled, so bad input never reaches the background
		// task.
		if (requestMethod == null || requestMethod.equals("") || url == null || url.equals("")) {
			throw new RuntimeException("url or method is can not be null or '' ");
		}
		Map<String, String> methodMap = new HashMap<String, String>();
		methodMap.put(GlobalConstans.KUKE_REQUEST_METHOD, requestMethod);
		requestMap.put(GlobalConstans.KUKE_REQUEST_METHOD, methodMap);
		Map<String, String> urlMap = new HashMap<String, String>();
		// The URL is stored under the request URL constant itself, used here as a map key and not
		// as an address.
		urlMap.put(GlobalConstans.KUKE_REQUEST_URL, url);
		requestMap.put(GlobalConstans.KUKE_REQUEST_URL, urlMap);
		if (urlParams != null) {
			requestMap.putAll(urlParams);
		}
		return requestMap;
	}

	/**
	 * If no task exists, a fresh one is created and cancelled. A later execute on this object
	 * replaces it with a new task.
	 */
	public void cancel() {
		if (mAsyncTask == null) {
			mAsyncTask = new KukeHClientAsyncTask(context);
		}
		mAsyncTask.cancel(true);
	}

	/**
	 * Class KukeHClientAsyncTask to performance async request
	 * 
	 * 
	 */
	public class KukeHClientAsyncTask extends AsyncTask<Map<String, Map<String, String>>, Void, byte[]> {
		private Context context;

		public KukeHClientAsyncTask(Context context) {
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
			// Checked on the worker thread right before the request; with no connection the
			// listener gets null and no exception.
			int networkState = NetworkUtils.getNetworkState(context);
			if (networkState == GlobalConstans.NETWORK_WIFI_CONNECTED
					|| networkState == GlobalConstans.NETWORK_MOBILE_CONNECTED) {
				response = new HClient().performRequest(params[0]);
			}
			return response;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Runs on the UI thread. The listener's String return value is ignored, and a
			// cancelled task never reaches this point.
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

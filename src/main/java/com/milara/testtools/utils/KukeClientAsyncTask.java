/*
 * Runs a GET request off the main thread. execute builds the URL with encoded query parameters and
 * hands it to an AsyncTask whose background step calls HttpClientUtil.executeWithGet. The body, or
 * null, is then delivered to the success listener on the UI thread. The listener is kept in a
 * field that the inner task reads when it finishes.
 */
package com.milara.testtools.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.milara.testtools.net.KukeListener.SuccessListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class KukeClientAsyncTask {

	private Context mContext;
	private String mUrl;
	private SuccessListener<String> mSuccessListener;

	private Map<String, String> params = new HashMap<String, String>();
	private HUrlAsyncTask hUrlAsyncTask;

	public KukeClientAsyncTask(Context context) {
		mContext = context;
		// An AsyncTask instance runs at most once, so this task serves a single execute call;
		// execute only replaces it when it is null.
		hUrlAsyncTask = new HUrlAsyncTask();
	}

	/***
	 * 通过异步的方法调用http
	 * 
	 * @param url
	 * @param params
	 * @param successListener
	 * @return
	 */
	public String execute(String url, Map<String, String> params,
			SuccessListener<String> successListener) {
		mUrl = composeUrl(url, params);
		mSuccessListener = successListener;
		if (hUrlAsyncTask == null) {
			hUrlAsyncTask = new HUrlAsyncTask();
		}
		hUrlAsyncTask.execute(mUrl);
		// Returns the url argument as given, not the composed URL.
		return url;

	}

	public void cancel() {
		if (hUrlAsyncTask == null) {
			hUrlAsyncTask = new HUrlAsyncTask();
		}
		// cancel(true) may interrupt the background thread; creating a task first means this line
		// never dereferences null.
		hUrlAsyncTask.cancel(true);
	}

	/**
	 * 组装GET参数
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private String composeUrl(String url, Map<String, String> params) {
		StringBuilder composeUrl = new StringBuilder();
		if (url == null || url.equals("")) {
			throw new RuntimeException("url is null or '' ,can not parse");
		} else {
			Log.d("MainActivity", url);
			composeUrl.append(url);
		}
		if (params != null && !params.isEmpty()) {
			if (url.contains("?")) {
				composeUrl.append("&");
			} else {
				composeUrl.append("?");
			}
			Set<Entry<String, String>> entrySet = params.entrySet();
			for (Entry<String, String> entry : entrySet) {
				try {
					composeUrl.append(URLEncoder.encode(entry.getKey(), "utf-8"));
					composeUrl.append("=");
					composeUrl.append(URLEncoder.encode(entry.getValue(),
							"utf-8"));
					composeUrl.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			composeUrl.deleteCharAt(composeUrl.length() - 1);
		}
		return composeUrl.toString();
	}

	/***
	 * 建立HTTP请求的异步任务
	 * 
	 * 
	 */
	public class HUrlAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String performRequest = null;
			try {
				// Runs on a worker thread; a non-200 status or an I/O failure arrives here as
				// null.
				performRequest = HttpClientUtil.executeWithGet(params[0]);
				Log.d("MainActivity", "hClientOnce::::execute"
						+ performRequest);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return performRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mSuccessListener != null) {
				// Runs on the UI thread and passes the result even when it is null, so listeners
				// must handle null.
				mSuccessListener.onSucessResponse(result);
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

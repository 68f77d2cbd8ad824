/*
 * Sends one HTTP request in the background and reports its outcome to a KukeDownloadListener.
 * download merges the method, URL, URL parameters, headers and entity parameters into a single map
 * of maps. An inner AsyncTask then sends that map through HUrlConnection if the network is
 * connected. The listener field is shared with the inner task, which calls onPrepare before the
 * work and then either onSuccessed/onError or onCancel.
 */
package com.milara.download;

import android.content.Context;
import android.os.AsyncTask;

import com.milara.net.GlobalConstans;
import com.milara.net.HUrlConnection;
import com.milara.net.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a KukeDownloadAsyncTask; an AsyncTask can only run once, so a second download
 * on the same instance starts a new task.
 */
public class KukeDownloadHUrlAsync {

	private Context context;
	private KukeDownloadListener listener;
	
	private KukeDownloadAsyncTask downloadAsyncTask;
	
	public KukeDownloadHUrlAsync(Context context) {
		super();
		this.context = context;
		this.downloadAsyncTask = new KukeDownloadAsyncTask(context);
	}
	
	/**
	 * The listener is replaced on each call, so a task still running from an earlier call reports
	 * to the newest listener. Maps are merged in order (method/URL/URL params, then headers, then
	 * entity), and putAll lets a later map overwrite an earlier entry with the same key.
	 */
	public void download(String requestMethod,String url, 
	        Map<String, Map<String, String>> urlParams,
	        Map<String, Map<String, String>> headerParams,Map<String, Map<String, String>> entityParams,
	        KukeDownloadListener listener) {
	    
	    this.listener = listener;
	    Map<String, Map<String, String>> params = new HashMap<String, Map<String,String>>();
	    
	    Map<String, Map<String, String>> urlMap = compseUrlParams(requestMethod,url, urlParams);
	    params.putAll(urlMap);
	    
	    if(headerParams != null && headerParams.size() > 0) {
	        params.putAll(headerParams);
	    }
	    
	    if(entityParams != null && entityParams.size() > 0) {
	        params.putAll(entityParams);
	    }
	    
	    // Only a task still in PENDING state is reused, such as the one made in the constructor. A
	    // task that is running or finished gets replaced by a new one.
	    if(this.downloadAsyncTask == null || this.downloadAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
	        this.downloadAsyncTask = new KukeDownloadAsyncTask(context);
	    }
	    this.downloadAsyncTask.execute(params);
	}
	
	/**
	 * Cancels whichever task is held, which may be one that has not been executed yet.
	 */
	public void cancel(boolean mayInterruptIfRunning) {

		if (this.downloadAsyncTask == null) {
			this.downloadAsyncTask = new KukeDownloadAsyncTask(context);
		}

		this.downloadAsyncTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * Throws RuntimeException when the method or URL is null or empty. Each value is wrapped in a
	 * one-entry inner map under the same key as its outer entry. urlParams is merged last, so it
	 * can replace those entries.
	 */
	private Map<String, Map<String, String>> compseUrlParams(String requestMethod,
			String url, Map<String, Map<String, String>> urlParams) {

		Map<String, Map<String, String>> requestMap = new HashMap<String, Map<String, String>>();

		if (requestMethod == null || requestMethod.equals("") || url == null
				|| url.equals("")) {
			throw new RuntimeException("url or method is can not be null or '' ");
		}

		// method
		Map<String, String> methodMap = new HashMap<String, String>();
		methodMap.put(GlobalConstans.KUKE_REQUEST_METHOD, requestMethod);
		requestMap.put(GlobalConstans.KUKE_REQUEST_METHOD, methodMap);

		// url
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put(GlobalConstans.KUKE_REQUEST_URL, url);
		requestMap.put(GlobalConstans.KUKE_REQUEST_URL, urlMap);

		if (urlParams != null) {
			requestMap.putAll(urlParams);
		}

		return requestMap;
	}
	
	/**
	 * Only params[0] is used. The result is the raw response bytes, or null when there is no Wi-Fi
	 * or mobile connection.
	 */
	public class KukeDownloadAsyncTask extends AsyncTask<Map<String, Map<String, String>>, Void, byte[]>{

		private Context context;

		public KukeDownloadAsyncTask(Context context) {
			super();
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(listener != null) {
				listener.onPrepare();
			}
		}

		@Override
		protected byte[] doInBackground(Map<String, Map<String, String>>... params) {

		    byte[] response = null;
		    
			int networkState = NetworkUtils.getNetworkState(context);
			
			if (networkState == GlobalConstans.NETWORK_WIFI_CONNECTED
					|| networkState == GlobalConstans.NETWORK_MOBILE_CONNECTED) {
				
				 // Cancellation is checked once, just before the connection is opened.
				 if (isCancelled()) {
				     return null;
				 }
				 
				 HUrlConnection httlConnection = new HUrlConnection();
				 response = httlConnection.performRequest(params[0]);
			
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (listener != null) {
				// A null result, whether from no network or a null response, is reported as
				// onError.
				if (result != null) listener.onSuccessed(); else listener.onError();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// AsyncTask calls this instead of onPostExecute when the task was cancelled.
			if (listener != null) listener.onCancel();
		}

	}
}

/*
 * Supplies one lazily built Apache HttpClient whose connections come from a thread-safe pooled
 * manager, so several threads can share it. The first getHttpClient call builds the client from
 * the inherited params field, and later calls return that same instance; createKukeHttpResponse
 * wraps each raw response in an inner class tied to this client.
 */
package com.milara.http;

import com.milara.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class ThreadSafeHttpClient extends AbstractHttpClient {
	private static final String tag
	= Log.getTag(ThreadSafeHttpClient.class);
	
	private HttpClient mHttpClient;
	public ThreadSafeHttpClient(int connectionTimeout, int socketTimeout) {
		super(connectionTimeout, socketTimeout);
	}
	
	/**
	 * Synchronized so that threads racing on the first call build only one client.
	 */
	@Override
	public synchronized HttpClient getHttpClient() {
		if(mHttpClient == null) {
			// create an HTTP & HTTPS scheme registry
			SchemeRegistry schreg = new SchemeRegistry(); 
			schreg.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),  80)); 
			schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),   443));
			// The pooled manager lets concurrent requests share mHttpClient.
			ClientConnectionManager manager =
		            new ThreadSafeClientConnManager(params, schreg);
			mHttpClient
				= new DefaultHttpClient(manager, params);
		}
		return mHttpClient;
	}
	@Override
	protected KukeHttpResponse createKukeHttpResponse(
			HttpResponse response) {
		return new ThreadSafeHttpResponse(response);
	}
	
	public class ThreadSafeHttpResponse extends AbstractHttpResponse {

		private ThreadSafeHttpResponse(HttpResponse response) {
			// Passes the enclosing client so each response stays linked to the client that
			// produced it.
			super(ThreadSafeHttpClient.this, response);
		}
		
	}
}

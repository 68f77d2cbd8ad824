/*
 * Wraps an Apache HttpResponse for the client that produced it, and releasing the response reports
 * to that client that it is no longer connecting.
 */
package com.milara.http;

import com.milara.util.Log;

import org.apache.http.HttpResponse;

public abstract class AbstractHttpResponse extends KukeHttpResponse {
	private static final String tag = Log.getTag(AbstractHttpResponse.class);

	protected final AbstractHttpClient mHttpClient;

	AbstractHttpResponse(AbstractHttpClient httpClient, HttpResponse response) {
		super(response);
		mHttpClient = httpClient;
	}

	@Override
	public void release() {
		// Passes false, so the client is told the connection has ended.
		mHttpClient.fireConnecting(false);
	}

}

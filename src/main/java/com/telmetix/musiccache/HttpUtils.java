/*
 * Builds a GET or a form POST from a parameter map with Apache HttpClient and returns the reply's
 * entity for the caller to read as a stream.
 */
package com.telmetix.musiccache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP requests whose body the caller reads as a stream.
 */
public class HttpUtils {

	/**
	 * Any method value other than METHOD_GET sends a POST, not only METHOD_POST.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	/**
	 * Sends params (may be null) with a GET (method 0) or a POST, and returns the reply's entity.
	 */
	public static HttpEntity getEntity(int method, String url, Map<String, String> params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpUriRequest request;
		if (method == METHOD_GET) {
			// Parameters are URL-encoded as UTF-8 and appended with ?, or with & when the URL
			// already has a query; e.g. a?x=1 with {y: 2} becomes a?x=1&y=2.
			if (!pairs.isEmpty()) {
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
			}
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			// With null or empty params the POST still carries an empty form body.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			request = post;
		}
		// Uses a new client per call; the entity is returned whatever the status code.
		return new DefaultHttpClient().execute(request).getEntity();
	}
}

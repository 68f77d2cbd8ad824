/*
 * Sends one HTTP request with Apache HttpClient and returns the response body as bytes, or null.
 * The outer map's keys select inner maps: method and url sit in inner maps keyed by the same
 * constant, while url parameters, headers and form body fields are whole inner maps. Parameters
 * are appended to the url, headers are added, and any body is form-encoded under the caller's own
 * verb. Only a 200 response with an entity yields bytes, and the client is shut down on every path
 * out of the try.
 */
package com.milara.net;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用Apache HttpClient执行请求，参数Map的键见GlobalConstans的KUKE_REQUEST_*
 */
public class HClient extends KukeHttp {

	@Override
	public byte[] performRequest(Map<String, Map<String, String>> params) {
		// Method and url must both be present; a missing inner map throws NullPointerException
		// here, before the try, so it reaches the caller instead of becoming null.
		final String method = params.get(GlobalConstans.KUKE_REQUEST_METHOD).get(GlobalConstans.KUKE_REQUEST_METHOD);
		String url = params.get(GlobalConstans.KUKE_REQUEST_URL).get(GlobalConstans.KUKE_REQUEST_URL);
		Map<String, String> urlParams = params.get(GlobalConstans.KUKE_REQUEST_URL_PARAMS);
		Map<String, String> headers = params.get(GlobalConstans.KUKE_REQUEST_HEADER);
		Map<String, String> bodys = params.get(GlobalConstans.KUKE_REQUEST_BODYS);
		// A new client is made on each call, so no connections are shared between requests; the
		// finally block releases it.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), GlobalConstans.KUKE_CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), GlobalConstans.KUKE_CONNECTION_TIME_OUT);
		try {
			if (urlParams != null && urlParams.size() > 0) {
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(toPairs(urlParams), "UTF-8");
			}
			HttpRequestBase request;
			if (bodys != null && bodys.size() > 0) {
				// An entity-enclosing request is needed to carry a body, and the anonymous
				// subclass makes getMethod return the caller's verb instead of a fixed one.
				HttpEntityEnclosingRequestBase entityRequest = new HttpEntityEnclosingRequestBase() {
					@Override
					public String getMethod() {
						return method;
					}
				};
				// Body fields are sent as application/x-www-form-urlencoded in UTF-8, in the map's
				// iteration order.
				entityRequest.setEntity(new UrlEncodedFormEntity(toPairs(bodys), "UTF-8"));
				request = entityRequest;
			} else {
				// Without body fields the request has no entity and still uses the caller's verb.
				request = new HttpRequestBase() {
					@Override
					public String getMethod() {
						return method;
					}
				};
			}
			request.setURI(URI.create(url));
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					request.addHeader(header.getKey(), header.getValue());
				}
			}
			HttpResponse response = client.execute(request);
			// Any status other than 200, including other 2xx codes, and a missing entity both give
			// null, so callers cannot tell these apart from a network failure.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
				return null;
			}
			return EntityUtils.toByteArray(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			// URI.create对非法地址抛出
			e.printStackTrace();
			return null;
		} finally {
			// Runs after the return value is computed as well as after a caught exception, so the
			// body is fully read before the connection manager closes.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Copies each map entry into a name/value pair, keeping the map's iteration order, for both
	 * url encoding and the form entity.
	 */
	private List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}

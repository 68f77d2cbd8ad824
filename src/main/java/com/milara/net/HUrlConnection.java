/*
 * Sends one HTTP request with HttpURLConnection and returns the response body as bytes, or null.
 * It reads the same nested parameter map as the HttpClient variant: method and url from inner maps
 * keyed by the same constant, plus optional url parameters, headers and form body fields.
 * Parameters are URL-encoded onto the url, headers are set, and a form body is written before the
 * status is read. Only a 200 status returns bytes, and the connection is disconnected on every
 * path out of the try.
 */
package com.milara.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用HttpURLConnection执行请求，参数Map的键见GlobalConstans的KUKE_REQUEST_*
 */
public class HUrlConnection extends KukeHttp {

	@Override
	public byte[] performRequest(Map<String, Map<String, String>> params) {
		// A missing method or url entry throws NullPointerException here, outside the try, so it
		// is not turned into null.
		String method = params.get(GlobalConstans.KUKE_REQUEST_METHOD).get(GlobalConstans.KUKE_REQUEST_METHOD);
		String url = params.get(GlobalConstans.KUKE_REQUEST_URL).get(GlobalConstans.KUKE_REQUEST_URL);
		Map<String, String> urlParams = params.get(GlobalConstans.KUKE_REQUEST_URL_PARAMS);
		Map<String, String> headers = params.get(GlobalConstans.KUKE_REQUEST_HEADER);
		Map<String, String> bodys = params.get(GlobalConstans.KUKE_REQUEST_BODYS);
		HttpURLConnection connection = null;
		try {
			if (urlParams != null && urlParams.size() > 0) {
				url += (url.contains("?") ? "&" : "?") + encode(urlParams);
			}
			// openConnection does not connect yet, so method, timeouts and headers can still be
			// set; a malformed url throws MalformedURLException, an IOException caught below.
			connection = (HttpURLConnection) new URL(url).openConnection();
			// An unknown verb makes this throw ProtocolException, which is an IOException, so the
			// call returns null.
			connection.setRequestMethod(method);
			connection.setConnectTimeout(GlobalConstans.KUKE_CONNECTION_TIME_OUT);
			connection.setReadTimeout(GlobalConstans.KUKE_CONNECTION_TIME_OUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// setRequestProperty replaces any earlier value for the same name.
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (bodys != null && bodys.size() > 0) {
				// setDoOutput must come before getOutputStream, or writing the body fails.
				connection.setDoOutput(true);
				// Set after the caller's headers, so it overrides any Content-Type the caller
				// passed.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(encode(bodys).getBytes("UTF-8"));
				output.close();
			}
			// Reading the code sends the request; any non-200 status returns null without reading
			// the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] datas = new byte[4 * 1024];
			int len;
			// Copies the body in 4 KB chunks until read returns -1 at end of stream.
			while ((len = input.read(datas)) != -1) {
				buffer.write(datas, 0, len);
			}
			input.close();
			return buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 键值对编码为 a=1&b=2
	 */
	private String encode(Map<String, String> params) throws IOException {
		// Example: {a=1, b=x y} gives "a=1&b=x+y", because URLEncoder turns spaces into "+"; the
		// order follows the map's iteration order.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}

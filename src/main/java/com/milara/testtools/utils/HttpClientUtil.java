/*
 * Wraps blocking HTTP calls: GET and POST helpers built on the Apache DefaultHttpClient that
 * return the response body and sometimes the JSESSIONID cookie, plus a multipart file upload over
 * HttpURLConnection. Each HttpClient helper makes a fresh client, applies the shared connect and
 * socket timeouts, runs one request, and shuts the connection manager down in finally. Because of
 * this, no connection or cookie state survives between calls. Session handling takes two steps: a
 * cookie-returning GET or POST yields a cookie name and value, and callers pass them back to the
 * service methods, which send them as a Cookie header. GET helpers append their query parameters
 * through composeUrl.
 */
package com.milara.testtools.utils;

import com.milara.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient网络请求
 * 
 * 
 */
public final class HttpClientUtil {

	/**
	 * Charset used to URL-encode query values and to build the form entities.
	 */
	private static final String DEFAULT_ENCODE = "UTF-8";

	/**
	 * Log tag for most messages; the service methods log their start and end under "auth" instead.
	 */
	private final static String tag = "HttpClientUtil";

	/**
	 * Connect timeout in milliseconds, read by every HttpClient helper at call time. Being
	 * non-final and package-visible, a change here affects all later requests.
	 */
	static int CONNECTIONTIMEOUTMILLIS = 10000; // 超时

	/**
	 * Socket read timeout in milliseconds, applied the same way as the connect timeout.
	 */
	static int SOCKETTIMEOUTMILLIS = 10000; // SOCKET

	/**
	 * 执行网络请求 一般是HttpGet
	 * 
	 * @param url
	 *            HttpGet 请求 url
	 * @return
	 * @throws IOException
	 */
	public static Map<String, String> executeGetWithCookie(String url,
			Map<String, String> pragms) throws IOException {
		Log.v(tag, "executeGetWithCookie start!");
		// Query parameters are appended before the request is built; a null or empty pragms leaves
		// the URL unchanged.
		String newUrl = composeUrl(url, pragms);
		Map<String, String> result = null;
		// All three keys are pre-filled with empty strings, so a returned map can be read without
		// null checks on its values. An IOException leaves the map in exactly this state.
		result = new HashMap<String, String>();
		result.put("result", "");
		result.put("cookieName", "");
		result.put("cookieValue", "");
		DefaultHttpClient httpclient = null;
		httpclient = new DefaultHttpClient();

		// Timeouts go on the client params before execute so they apply to this request.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);

		try {
			Log.e(tag, "request url : " + newUrl);
			HttpGet httpget = new HttpGet(newUrl);
			HttpResponse httpResponse = httpclient.execute(httpget);
			// Only status 200 counts as success; any other status, including other 2xx codes,
			// takes the null branch.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e(tag, "result : " + resultString);
				result.put("result", resultString);

				// cookies begin
				CookieStore cookieStore = httpclient.getCookieStore();
				// The client was created for this call, so its store holds only cookies received
				// during this request. The first cookie named JSESSIONID is copied into the map
				// and the loop stops.
				List<Cookie> cookies = cookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {

						result.put("cookieName", cookies.get(i).getName());
						result.put("cookieValue", cookies.get(i).getValue());
						break;
					}
				}
			} else {
				// A non-200 status discards the pre-filled map. Callers therefore see null for a
				// server refusal but empty strings for an I/O failure.
				result = null;
			}
			Log.v(tag, "executeGetWithCookie end!");
		} catch (IOException e) {
			Log.v(tag, "executeGetWithCookie error:" + e);
		} finally {
			// Runs on the success, non-200 and exception paths, releasing the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * POST counterpart of executeGetWithCookie: it sends nvps as a UTF-8 URL-encoded form body and
	 * returns the same three-key map. The result is null on a non-200 status and holds empty
	 * strings after an IOException.
	 */
	public static Map<String, String> executePostWithCookie(String url,
			List<NameValuePair> nvps) throws IOException {
		Log.v(tag, "executePostWithCookie start!");
		Map<String, String> result = null;
		result = new HashMap<String, String>();
		result.put("result", "");
		result.put("cookieName", "");
		result.put("cookieValue", "");
		DefaultHttpClient httpclient = null;
		httpclient = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);
		try {
			Log.e(tag, "request url : " + url);
			// A bare '?' is appended with no query after it; the parameters travel in the body,
			// not the URL.
			HttpPost httpost = new HttpPost(url + "?");

			// The entity encodes each pair as name=value joined by '&'; for example [user="a b",
			// id="7"] becomes user=a+b&id=7.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, DEFAULT_ENCODE));

			HttpResponse httpResponse = httpclient.execute(httpost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e(tag, "result : " + resultString);
				result.put("result", resultString);

				// cookies begin
				CookieStore cookieStore = httpclient.getCookieStore();
				List<Cookie> cookies = cookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {

						result.put("cookieName", cookies.get(i).getName());
						result.put("cookieValue", cookies.get(i).getValue());
						break;
					}
				}

			} else {
				result = null;
			}
			Log.v(tag, "executePostWithCookie end!");
		} catch (IOException e) {
			Log.v(tag, "executePostWithCookie error:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// ************************** the following is use for KUKE sevice below

	/**
	 * 执行KUKE网络请求
	 * 
	 * @param url
	 *            HttpPost 请求 url
	 * @return
	 * @throws IOException
	 */
	public static String executeServicePOST(String url, String cookieName,
			String cookieValue) throws IOException {
		Log.v("auth", "executeServicePOST start!");
		// Three outcomes are possible: the body on 200, null on any other status, and this empty
		// string when an exception is caught, because the catch does not reassign result.
		String result = "";
		HttpClient httpclient = null;

		httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);
		try {
			Log.e(tag, "request url : " + url);
			// The request carries no body; the server receives only the Cookie header.
			HttpPost httpost = new HttpPost(url + "?");

			List<NameValuePair> lp = new ArrayList<NameValuePair>();
			// The Cookie header is the pair's toString(), so its exact text depends on
			// BasicNameValuePair formatting.
			lp.add(new BasicNameValuePair(cookieName, cookieValue));
			httpost.addHeader("Cookie", lp.get(0).toString());
			Log.e(tag, "header    :" + cookieName);
			HttpResponse httpResponse = httpclient.execute(httpost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(tag, "result : " + result);
			} else {
				result = null;
			}
			Log.v("auth", "executeServicePOST end!");
		} catch (Exception e) {
			Log.v("auth", "executeServicePOST error:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 执行网络请求 一般是HttpPost 并且有cookie 值
	 * 
	 * @param url
	 *            HttpPost 请求 url
	 * @param nvps
	 *            HttpPost pragms。
	 * @param cookieName
	 *            cookie Name
	 * @param cookieValue
	 *            cookie value
	 * @return
	 * @throws IOException
	 */
	public static String executeServicePOSTWithNVPS(String url,
			List<NameValuePair> nvps, String cookieName, String cookieValue)
			throws IOException {
		Log.v("auth", "executeServicePOSTWithNVPS start!");
		// Same three outcomes as executeServicePOST: the body, null on a non-200 status, or an
		// empty string after a caught exception.
		String result = "";
		HttpClient httpclient = null;

		httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);
		try {
			HttpPost httpost = new HttpPost(url + "?");

			httpost.setEntity(new UrlEncodedFormEntity(nvps, DEFAULT_ENCODE));

			List<NameValuePair> lp = new ArrayList<NameValuePair>();
			lp.add(new BasicNameValuePair(cookieName, cookieValue));
			// The Cookie header is built the same way as in executeServicePOST.
			httpost.addHeader("Cookie", lp.get(0).toString());
			Log.e(tag, "header    :" + cookieName);
			// The parameter string is assembled only when debug logging is on. Values appear
			// unencoded, so the logged URL can differ from the encoded body; for [a=1, b=2] it
			// logs url?a=1&b=2.
			if (Log.DEBUG.get()) {
				String params = "";
				for (int i = 0; i < nvps.size(); i++) {
					NameValuePair p = nvps.get(i);
					if (i != 0) {
						params += "&";
					}
					params += p.getName() + "=" + p.getValue();
				}
				Log.e(tag, "request url : " + url + "?" + params);
			}
			HttpResponse httpResponse = httpclient.execute(httpost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(tag, "result : " + result);
			} else {
				result = null;
			}
			Log.v("auth", "executeServicePOSTWithNVPS end!");
		} catch (Exception e) {
			Log.v("auth", "executeServicePOSTWithNVPS error:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 执行网络请求 一般是HttpGet 并且有cookie 值
	 * 
	 * @param url
	 *            HttpGet 请求 url
	 * @param pragms
	 *            HttpGet pragms
	 * @param cookieName
	 *            cookieName
	 * @param cookieValue
	 *            cookieValue
	 * @return
	 * @throws IOException
	 */
	public static String executeServiceGETWithNVPS(String url,
			Map<String, String> pragms, String cookieName, String cookieValue)
			throws IOException {
		Log.v("auth", "executeServiceGETWithNVPS start!");
		String result = "";

		// Parameters go into the query string with encoded values, while the cookie goes into a
		// header below.
		String newUrl = composeUrl(url, pragms);

		HttpClient httpclient = null;

		httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);

		try {
			Log.v(tag, "url : " + newUrl);
			HttpGet httpget = new HttpGet(newUrl);

			// build cookie
			List<NameValuePair> lp = new ArrayList<NameValuePair>();
			lp.add(new BasicNameValuePair(cookieName, cookieValue));
			httpget.addHeader("Cookie", lp.get(0).toString());
			Log.e(tag, "header    :" + cookieName);

			HttpResponse httpResponse = httpclient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(tag, "result : " + result);
			} else {
				result = null;
			}
			Log.v("auth", "executeServiceGETWithNVPS end!");
		} catch (Exception e) {
			Log.v("auth", "executeServiceGETWithNVPS error:" + e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * url摘要 用于HttpGet 请求
	 * 
	 * @param url
	 *            http://....... ?
	 * @param pragms
	 *            字典: 请求参数
	 * @return url后面拼接上请求参数
	 */
	private static String composeUrl(String url, Map<String, String> pragms) {
		StringBuilder result = new StringBuilder(url);
		if (pragms != null && !pragms.isEmpty()) {
			// An existing '?' means a query is already present, so the new pairs are joined with
			// '&' instead of starting a second query.
			if (url.contains("?")) {
				result.append("&");
			} else {
				result.append("?");
			}

			boolean isNotFirst = false;
			for (Map.Entry<String, String> entry : pragms.entrySet()) {
				try {
					String key = entry.getKey();
					String value = URLEncoder.encode(entry.getValue(),
							DEFAULT_ENCODE);

					// isNotFirst puts '&' between pairs but not before the first one; the map's
					// iteration order sets the pair order.
					if (isNotFirst) {
						result.append("&");
					} else {
						isNotFirst = true;
					}
					result.append(key).append("=").append(value);
				} catch (UnsupportedEncodingException e) {
					// A pair whose encoding fails is logged and skipped, and the rest of the URL
					// is still built.
					Log.e(tag, "", e);
				}
			}
		}
		return result.toString();
	}

	/**
	 * 上传文件
	 * 
	 * @param actionUrl
	 * @param partName
	 *            每个文件部分的名字
	 * @param param
	 * @param fileMap
	 * @return
	 * @throws MalformedURLException
	 * @throws ProtocolException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String postFile(String actionUrl, String partName, Map<String, String> param,
			Map<String, File> fileMap) throws MalformedURLException,
			ProtocolException, FileNotFoundException, IOException {

		// A random UUID is the multipart boundary, a string that is unlikely to occur inside any
		// part's content.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		DataOutputStream ds = null;
		try {
			URL uri = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			// These timeouts are fixed at 30 s to connect and 20 s to read, independent of the
			// shared static fields.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);// 从服务器读取数据
			conn.setDoOutput(true);// 输出数据到服务器
			conn.setUseCaches(false);// 设置缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", CHARSET);
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";"
					+ "boundary=" + BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// param must be non-null. A null map throws inside the try, and the method then
			// returns null.
			Iterator<Entry<String, String>> it = param.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it
						.next();

				// Each text field becomes one part: --boundary CRLF, three header lines, a blank
				// line, the value, then CRLF. For {k: "v"}, the part opens with --B and ends with
				// the line "v".
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset=" + CHARSET
						+ LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}
			// Opening the output stream begins sending the request; all text parts are written in
			// one block before any file part.
			ds = new DataOutputStream(conn.getOutputStream());
			ds.write(sb.toString().getBytes());
			// 发送文件数据
			if (fileMap != null) {
				Iterator<Entry<String, File>> fileIt = fileMap.entrySet()
						.iterator();
				while (fileIt.hasNext()) {
					Map.Entry<String, File> fileEntry = (Map.Entry<String, File>) fileIt
							.next();
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINE_END);
					// Every file is sent under the field name partName; the fileMap keys are
					// not used, and filename is the File's full toString() path.
					sb1.append("Content-Disposition: form-data; name=\"" + partName + "\"; filename=\""
							+ fileEntry.getValue() + "\"" + LINE_END);
					sb1.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINE_END);
					sb1.append(LINE_END);
					ds.write(sb1.toString().getBytes());
					// Each file is streamed in 1024-byte chunks rather than loaded whole. The CRLF
					// written after the loop ends the part before the next boundary.
					InputStream is = new FileInputStream(fileEntry.getValue()
							.getAbsolutePath());
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						ds.write(buffer, 0, len);
					}
					is.close();
					ds.write(LINE_END.getBytes());
				}
			}
			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			// The closing delimiter is the boundary with "--" on both sides, which tells the
			// server that no further parts follow.
			ds.write(end_data);
			ds.flush();
			// 得到响应码
			int res = conn.getResponseCode();
			InputStream in = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(in, CHARSET);
			StringBuilder sb2 = new StringBuilder();
			if (res == 200) {
				int ch;
				// Reads one char at a time through the UTF-8 reader. Each value is a full UTF-16
				// unit, so the cast keeps multi-byte text intact.
				while ((ch = isr.read()) != -1) {
					sb2.append((char) ch);
				}
			}
			ds.close();
			conn.disconnect();
			return sb2.toString();
		} catch (Exception e) {
			// Any exception, such as a missing file or a null param, is printed and falls through
			// to return null.
			e.printStackTrace();
		} finally {
			// ds is still null when the failure came before the output stream opened. A close()
			// failure here propagates as the declared IOException.
			if (ds != null) {
				ds.close();
			}
		}
		return null;
	}

	/**
	 * Fetches url with one plain GET, with no parameters or cookies. It returns the body on 200,
	 * and null on another status or after a caught IOException.
	 */
	public static String executeWithGet(String url) throws IOException {
		String resultString = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				CONNECTIONTIMEOUTMILLIS);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SOCKETTIMEOUTMILLIS);

		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("MainActivity", "hClientOnce::::200");
				resultString = EntityUtils.toString(httpResponse.getEntity());
			} else {
				Log.d("MainActivity", "hClientOnce::::请求网络失败");
				resultString = null;
			}
			Log.v(tag, "executeGetWithCookie end!");
		} catch (IOException e) {
			Log.v(tag, "executeGetWithCookie error:" + e);
			Log.d("MainActivity", "hClientOnce::::IOException");
		} finally {
			httpclient.getConnectionManager().shutdown();

		}
		return resultString;
	}

}

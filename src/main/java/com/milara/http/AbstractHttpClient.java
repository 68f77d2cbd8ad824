/*
 * Turns a URL, an optional parameter map and optional headers into an Apache HttpClient request
 * and runs it on the client a subclass supplies through getHttpClient. The executeGet,
 * executeDelete, executeOptions, executeTrace and executePut calls go through executeSimpleMethod,
 * which appends the parameters to the query string. The executePost calls go through
 * executeMultMethod, which sends them as a form body or a string body. Every request then ends in
 * execute, which adds the headers, attaches the cookie context once setCookies has created one,
 * and passes the raw response to the subclass's createKukeHttpResponse. Around each call the
 * shared mInConnection flag is flipped, and each real change is reported to the registered
 * listener.
 */
package com.milara.http;

import com.milara.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Subclasses must provide getHttpClient, inherited from the interface, and createKukeHttpResponse;
 * the close and timeout setters also depend on getHttpClient.
 */
public abstract class AbstractHttpClient implements KukeHttpClient {
    /**
     * Charset used for form bodies, string bodies and URL-encoded query values alike.
     */
    private static final String DEFAULT_ENCODE = "UTF-8";
    /**
     * the method OPTIONS.
     */
    private final static int METHOD_OPTIONS = 0;
    /**
     * the method GET.
     */
    private final static int METHOD_GET = 1;
    /**
     * the method HEAD.
     */
    private final static int METHOD_HEAD = 2;
    /**
     * the method DELETE.
     */
    private final static int METHOD_DELETE = 3;
    /**
     * the method TRACE.
     */
    private final static int METHOD_TRACE = 4;
    /**
     * the method PUT.
     */
    private final static int METHOD_PUT = 5;
    /**
     * the method POST.
     */
    private final static int METHOD_POST = 6;
    private static final String tag = Log.getTag(AbstractHttpClient.class);
    /**
     * Written by the setter and read by fireConnecting, both while holding the lock on this
     * object.
     */
    private KukeHttpConnectionListener mHttpConnectionListener;
    /**
     * True from just before a request is sent until fireConnecting(false) is called; protected so
     * subclasses can read or reset it.
     */
    protected final AtomicBoolean mInConnection = new AtomicBoolean(false);
    /**
     * Filled in the constructor and protected so subclasses can build their client from it; the
     * timeout setters later change the client's own params, not this object.
     */
    protected HttpParams params;
    /**
     * Null until setCookies is first called; once set, every request runs with it.
     */
    private HttpContext localContext;

    /**
     * Timeouts are in milliseconds, as HttpConnectionParams expects. Redirects are followed
     * automatically, and cookies are handled with the browser-compatible policy.
     */
    public AbstractHttpClient(int connectionTimeout, int socketTimeout) {
        params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpClientParams.setRedirecting(params, true);
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
    }

    @Override
    public boolean inConnection() {
        return mInConnection.get();
    }

    /**
     * Shuts down the connection manager of the client returned by getHttpClient, which closes the
     * connections it holds.
     */
    public void close() {
        this.getHttpClient().getConnectionManager().shutdown();
    }

    /**
     * Sends the request and wraps the result. On any exception the connecting flag is reset before
     * the exception is rethrown, so the listener sees false. On a null response the flag is also
     * reset and null is returned. On a non-null response the flag stays true here.
     */
    protected KukeHttpResponse execute(HttpRequestBase request,
            Map<String, String> headers) throws IOException {
        final URI u = request.getURI();
        final String host = u.getHost();
        final int port = u.getPort();

        String server = u.getScheme() + "://" + host;
        if (port > 0) {
            server += ":" + port;
        }
        if (Log.DEBUG.get()) {
            Log.d(tag, request.getMethod() + " >>> " + u);
        }

        HttpResponse response;
        try {
            // addHeader appends instead of replacing, so a header already on the request is sent
            // twice under the same name. A null map adds no headers.
            if (headers != null) {
                Set<java.util.Map.Entry<String, String>> entrys = headers.entrySet();
                String key;
                for (java.util.Map.Entry<String, String> entry : entrys) {
                    key = entry.getKey();
                    request.addHeader(key, entry.getValue());
                }
            }
            HttpClient httpClient = this.getHttpClient();
            // This check happens before fireConnecting(true), so a missing client never toggles
            // the flag or notifies the listener.
            if (httpClient == null) {
                throw new IOException("httpClient is NULL!" + " " + u);
            }
            // Setting the flag before the blocking call lets the listener report progress while
            // the request is still running.
            fireConnecting(true);
            if (this.localContext == null) {
                response = httpClient.execute(request);
            } else {
                response = httpClient.execute(request, this.localContext);
            }
        } catch (IOException e) {
            Log.e(tag, "Connect failed: " + u);
            fireConnecting(false);
            throw e;
        } catch (Throwable e) {
            fireConnecting(false);
            throw e;
        }
        if (response == null) {
            fireConnecting(false);
        }
        KukeHttpResponse httpResponse = (response == null) ? null
                : createKukeHttpResponse(response);
        return httpResponse;
    }

    /**
     * Called only with a non-null response; the returned wrapper is what every public execute
     * method hands back.
     */
    protected abstract KukeHttpResponse createKukeHttpResponse(HttpResponse res);

    /**
     * executes the method,and setting parameters
     * 
     * @param url
     * @param parameters
     * @param headers
     * @param methodType
     * @return KukeHttpResponse the http response
     * @throws IOException
     */
    private KukeHttpResponse executeMultMethod(String url,
            Map<String, String> parameters, Map<String, String> headers,
            int methodType) throws IOException {
        // The URL passes through composeUrl with null parameters, so it is left unchanged. Any
        // method type other than PUT becomes a POST. The parameters are form-encoded into the
        // body, in the map's iteration order. For example, {a=1, b="x y"} gives the body
        // "a=1&b=x+y". A null or empty map sends no entity.
        HttpEntityEnclosingRequestBase request;
        String newUrl = this.composeUrl(url, null);
        String key;
        String value;

        switch (methodType) {
            case METHOD_PUT:
                request = new HttpPut(newUrl);
                break;
            case METHOD_POST:
            default:
                request = new HttpPost(newUrl);
        }
        if (parameters != null && !parameters.isEmpty()) {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            Set<Map.Entry<String, String>> entrys = parameters.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                key = entry.getKey();
                value = entry.getValue();

                qparams.add(new BasicNameValuePair(key, value));
                if (Log.DEBUG.get()) {
                    Log.d(tag, key + " = " + value);
                }
            }
            request.setEntity(new UrlEncodedFormEntity(qparams, DEFAULT_ENCODE));
        }
        return this.execute(request, headers);
    }

    /**
     * executes the method,and setting the string body
     * 
     * @param url
     * @param stringParameter
     * @param headers
     * @param methodType
     * @return KukeHttpResponse the http response
     * @throws IOException
     */
    private KukeHttpResponse executeMultMethod(String url,
            String stringParameter, Map<String, String> headers, int methodType)
            throws IOException {
        // The string is sent as the body exactly as given, encoded in UTF-8. A null string sends
        // no body.
        HttpEntityEnclosingRequestBase request;
        String newUrl = this.composeUrl(url, null);

        switch (methodType) {
            case METHOD_PUT:
                request = new HttpPut(newUrl);
                break;
            case METHOD_POST:
            default:
                request = new HttpPost(newUrl);
        }
        if (stringParameter != null) {
            StringEntity entity = new StringEntity(stringParameter, DEFAULT_ENCODE);
            request.setEntity(entity);
        }
        return this.execute(request, headers);
    }

    /**
     * the methods GET,HEAD,DELETE,OPTIONS,TRACE,PUT, they are all in this method
     * 
     * @param methodType
     * @param url
     * @param headers指定headers内容
     * @return KukeHttpResponse
     * @throws IOException
     */
    private KukeHttpResponse executeSimpleMethod(String url,
            Map<String, String> parameters, Map<String, String> headers,
            int methodType) throws IOException {
        // The parameters go into the query string via composeUrl, so the request carries no body
        // even for PUT. Any type without a case of its own, METHOD_POST included, falls to the
        // default and becomes a GET.
        String newUrl = this.composeUrl(url, parameters);
        if (Log.DEBUG.get()) {
            Log.d(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>request :" + newUrl);
        }
        HttpRequestBase method;
        switch (methodType) {
            case METHOD_GET:
            default:
                method = new HttpGet(newUrl);
                break;
            case METHOD_PUT:
                method = new HttpPut(newUrl);
                break;
            case METHOD_HEAD:
                method = new HttpHead(newUrl);
                break;
            case METHOD_OPTIONS:
                method = new HttpOptions(newUrl);
                break;
            case METHOD_TRACE:
                method = new HttpTrace(newUrl);
                break;
            case METHOD_DELETE:
                method = new HttpDelete(newUrl);
        }
        return this.execute(method, headers);
    }

    /**
     * 对url进行组装 主要是对参数进行encode处理，防止中文参数提交出现乱码.
     * 
     * @param url composed url result
     * @param parameters given parameters
     * @return new url
     */
    private String composeUrl(String url, Map<String, String> parameters) {
        StringBuilder result = new StringBuilder(url);
        if (parameters != null && !parameters.isEmpty()) {
            if (url.contains("?")) {
                result.append("&");
            } else {
                result.append("?");
            }
            // Makes sure "&" goes only between pairs. The separator after the base URL was already
            // added above.
            boolean isNotFirst = false;
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                try {
                    String key = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), DEFAULT_ENCODE);
                    if (isNotFirst) {
                        result.append("&");
                    } else {
                        isNotFirst = true;
                    }
                    result.append(key).append("=").append(value);
                } catch (UnsupportedEncodingException e) {
                    Log.e(tag, "", e);
                }
            }
        }
        return result.toString();
    }

    /**
     * This method is for setting cookies, so they are sent with this client.
     * 
     * @param cookies the default cookies
     */
    public void setCookies(List<Cookie> cookies) {
        // Each call builds a fresh store from the list, which must be non-null, and replaces any
        // store set before. The context is created once and then reused for every later request.
        CookieStore cookieStore = new BasicCookieStore();
        for (Cookie cookie : cookies) {
            cookieStore.addCookie(cookie);
        }
        if (this.localContext == null) {
            this.localContext = new BasicHttpContext();
        }
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    /**
     * The overloads below differ only in which arguments they pass as null. A null map means no
     * parameters or no headers.
     */
    @Override
    public KukeHttpResponse executeGet(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeSimpleMethod(url, parameters, headers, METHOD_GET);
    }

    @Override
    public KukeHttpResponse executeGet(String url, Map<String, String> parameters)
            throws IOException {
        return executeSimpleMethod(url, parameters, null, METHOD_GET);
    }

    @Override
    public KukeHttpResponse executeGet(String url) throws IOException {
        return executeSimpleMethod(url, null, null, METHOD_GET);
    }

    @Override
    public KukeHttpResponse executeDelete(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeSimpleMethod(url, parameters, headers, METHOD_DELETE);
    }

    @Override
    public KukeHttpResponse executeDelete(String url, Map<String, String> parameters)
            throws IOException {
        return executeSimpleMethod(url, parameters, null, METHOD_DELETE);
    }

    @Override
    public KukeHttpResponse executeDelete(String url) throws IOException {
        return executeSimpleMethod(url, null, null, METHOD_DELETE);
    }

    @Override
    public KukeHttpResponse executeOptions(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeSimpleMethod(url, parameters, headers, METHOD_OPTIONS);
    }

    @Override
    public KukeHttpResponse executeOptions(String url, Map<String, String> parameters)
            throws IOException {
        return executeSimpleMethod(url, parameters, null, METHOD_OPTIONS);
    }

    @Override
    public KukeHttpResponse executeOptions(String url) throws IOException {
        return executeSimpleMethod(url, null, null, METHOD_OPTIONS);
    }

    @Override
    public KukeHttpResponse executeTrace(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeSimpleMethod(url, parameters, headers, METHOD_TRACE);
    }

    @Override
    public KukeHttpResponse executeTrace(String url, Map<String, String> parameters)
            throws IOException {
        return executeSimpleMethod(url, parameters, null, METHOD_TRACE);
    }

    @Override
    public KukeHttpResponse executeTrace(String url) throws IOException {
        return executeSimpleMethod(url, null, null, METHOD_TRACE);
    }

    /**
     * Both map-based POST forms and the string form reach an executeMultMethod overload. The
     * no-argument form casts null to pick the map overload, which sends no body.
     */
    @Override
    public KukeHttpResponse executePost(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeMultMethod(url, parameters, headers, METHOD_POST);
    }

    @Override
    public KukeHttpResponse executePost(String url, String stringParameter,
            Map<String, String> headers) throws IOException {
        return executeMultMethod(url, stringParameter, headers, METHOD_POST);
    }

    @Override
    public KukeHttpResponse executePost(String url, Map<String, String> parameters)
            throws IOException {
        return executeMultMethod(url, parameters, null, METHOD_POST);
    }

    @Override
    public KukeHttpResponse executePost(String url) throws IOException {
        return executeMultMethod(url, (Map<String, String>) null, null, METHOD_POST);
    }

    /**
     * PUT is routed through executeSimpleMethod, not executeMultMethod. Its parameters are
     * therefore appended to the URL, and no request body is set.
     */
    @Override
    public KukeHttpResponse executePut(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException {
        return executeSimpleMethod(url, parameters, headers, METHOD_PUT);
    }

    @Override
    public KukeHttpResponse executePut(String url, Map<String, String> parameters)
            throws IOException {
        return executeSimpleMethod(url, parameters, null, METHOD_PUT);
    }

    @Override
    public KukeHttpResponse executePut(String url) throws IOException {
        return executeSimpleMethod(url, null, null, METHOD_PUT);
    }

    @Override
    public void setConnectionTimeout(int timeout) {
        // Changes the params of the live client returned by getHttpClient, so it affects only
        // requests made after this call.
        HttpConnectionParams.setConnectionTimeout(getHttpClient().getParams(),
                timeout);
    }

    @Override
    public void setSoTimeout(int timeout) {
        HttpConnectionParams.setSoTimeout(getHttpClient().getParams(), timeout);
    }

    /**
     * Synchronized so that fireConnecting sees the listener most recently stored by the
     * synchronized block in the setter.
     */
    private synchronized KukeHttpConnectionListener getHttpConnectionListener() {
        return mHttpConnectionListener;
    }

    @Override
    public void setHttpConnectionListener(
            KukeHttpConnectionListener httpConnectionListener) {
        synchronized (this) {
            this.mHttpConnectionListener = httpConnectionListener;
        }
        // The listener is called outside the lock and at once, with the current state, so it
        // starts in sync even if a request is already running.
        if (httpConnectionListener != null) {
            httpConnectionListener.onHttpConnecting(mInConnection.get());
        }
    }

    public void fireConnecting(boolean inConnecting) {
        // compareAndSet lets only a real transition notify the listener. Two calls to
        // fireConnecting(true) in a row notify once; the second finds the flag already true and
        // does nothing. The callback runs on the caller's thread.
        if (mInConnection.compareAndSet(!inConnecting, inConnecting)) {
            KukeHttpConnectionListener httpConnectionListener = getHttpConnectionListener();
            if (httpConnectionListener != null) {
                httpConnectionListener.onHttpConnecting(inConnecting);
            }
        }
    }

}

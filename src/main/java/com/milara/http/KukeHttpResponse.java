package com.milara.http;

import com.milara.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * This class KuKeHttpResponse include http response and it headers.
 */
public abstract class KukeHttpResponse {

    /**
     * Content-Encoding
     */
    final static private String KEY_CONTENT_ENCODING = "Content-Encoding";
    /**
     * 值为gzip
     */
    final static private String CONTENT_ENCODING_GZIP = "gzip";
    final static private String tag = Log.getTag(KukeHttpResponse.class);
    /**
     * HttpResponse
     */
    final protected HttpResponse response;

    /**
     * create a KukeHttpResponse by HttpResponse
     *
     * @param response the HttpResponse to create KukeHttpResponse
     */
    public KukeHttpResponse(HttpResponse response) {
        this.response = response;
    }

    /**
     * get the status code of the http response.
     *
     * @return the status code of the http response
     */
    public int getStatusCode() {
        int code = response.getStatusLine().getStatusCode();
        return code;
    }

    /**
     * @return <tt>true</tt> if successful otherwise <tt>false</tt>.
     */
    public boolean isSuccess() {
        final int httpCode = getStatusCode();
        // Only 200, 201 and 202 count as success. 204 and the other 2xx codes return false.
        if (httpCode >= 200 && httpCode <= 202) {
            return true;
        }
        return false;
    }

    /**
     * get the reference of HttpResponse.
     *
     * @return the reference of HttpResponse
     */
    public HttpResponse getResponse() {
        return response;
    }

    /**
     * get the InputStream of the http response.
     *
     * @return the InputStream of the http response
     * @throws IOException cause by HttpClient
     */
    public InputStream getInputStream() throws IOException {
        return response.getEntity().getContent();
    }

    /**
     * Recycle used resources which was create by this object.
     */
    abstract public void release();

    /**
     * 将响应内容读取为字符串，必要时进行gzip解压.
     *
     * @return the entity as a string, or null if reading failed
     */
    public String getSimpleString() {
        String result = null;
        InputStream is = null;
        BufferedReader br = null;
        try {

            boolean isGzip = false;
            Header[] contentEncodingHeaders = response.getHeaders(KEY_CONTENT_ENCODING);
            String contentEncoding;
            // Any Content-Encoding header whose value contains "gzip" as a substring turns on
            // decompression. The first match ends the search.
            for (Header contentEncodingHeader : contentEncodingHeaders) {
                contentEncoding = contentEncodingHeader.getValue();
                isGzip = StringUtils.contains(contentEncoding, CONTENT_ENCODING_GZIP);
                if (isGzip) {
                    break;
                }
            }
            Log.i(tag, "isGzip=".concat(String.valueOf(isGzip)));

            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            if (isGzip) {
                is = new GZIPInputStream(is);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            String encoding = "UTF-8";
            br = new BufferedReader(new InputStreamReader(is, encoding));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine drops line endings and each line gets '\n' back. So "\r\n" becomes "\n",
            // and a trailing newline is always present even if the body had none. An empty body
            // gives "".
            while ((line = br.readLine()) != null) {
                total.append(line).append('\n');
            }
            result = total.toString();
        } catch (IllegalStateException e) {
            Log.e(tag, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(tag, e.getMessage(), e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(tag, e.getMessage(), e);
                }
            }
        }
        return result;
    }
}

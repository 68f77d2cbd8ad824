package com.milara.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.HttpClient;

/**
 * This interface is used for the network layer, which is the network communication module.
 */
public interface KukeHttpClient {


    /**
     * 设置连接状态监听接口{@link KukeHttpConnectionListener}.
     *
     * @param httpConnectionListener 连接状态监听接口
     */
    void setHttpConnectionListener(KukeHttpConnectionListener httpConnectionListener);

    /**
     * 是否处于连接状态.
     *
     * @return 是否处于连接状态
     */
    boolean inConnection();

    /**
     * the GET method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeGet(String url) throws IOException;

    /**
     * the GET method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeGet(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the GET method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeGet(String url, Map<String, String> parameters,
                                Map<String, String> headers) throws IOException;

    /**
     * the DELETE method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeDelete(String url) throws IOException;

    /**
     * the DELETE method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeDelete(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the DELETE method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeDelete(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException;

    /**
     * the OPTIONS method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeOptions(String url) throws IOException;

    /**
     * the OPTIONS method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeOptions(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the OPTIONS method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeOptions(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException;

    /**
     * the POST method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePost(String url) throws IOException;

    /**
     * the POST method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePost(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the POST method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePost(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException;

    /**
     * the POST method.
     *
     * @param url url to execute
     * @param parameters String parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePost(String url, String parameters,
            Map<String, String> headers) throws IOException;

    /**
     * the PUT method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePut(String url) throws IOException;

    /**
     * the PUT method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePut(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the PUT method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executePut(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException;

    /**
     * the TRACE method.
     *
     * @param url url to execute
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeTrace(String url) throws IOException;

    /**
     * the TRACE method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeTrace(String url, Map<String, String> parameters)
            throws IOException;

    /**
     * the TRACE method.
     *
     * @param url url to execute
     * @param parameters parameters of the method
     * @param headers headers of method
     * @return the response of the method
     * @throws IOException cause by HttpClient
     */
    KukeHttpResponse executeTrace(String url, Map<String, String> parameters,
            Map<String, String> headers) throws IOException;

    /**
     * set the connection time out.
     *
     * @param timeout time out
     */
    void setConnectionTimeout(int timeout);

    /**
     * set the socket time out.
     *
     * @param timeout time out
     */
    void setSoTimeout(int timeout);

    /**
     * Returns the underlying Apache client. AbstractHttpClient calls it on every request, in close
     * and in both timeout setters. A null result makes a request fail with an IOException before
     * any connecting state is set, while close and the timeout setters would dereference it
     * directly. So an implementation should return the same configured instance each time:
     * timeouts set through setConnectionTimeout or setSoTimeout live on that instance's params and
     * would be lost on a new one.
     */
    HttpClient getHttpClient();
}

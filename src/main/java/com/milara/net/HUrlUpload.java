/*
 * Sends a multipart/form-data POST built by hand over HttpURLConnection. Each text field becomes
 * one part, then each file becomes one part, then the closing boundary ends the body. It returns
 * the response body bytes on HTTP 200. It returns null on any other status, a malformed URL or an
 * I/O error.
 */
package com.milara.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HUrlUpload {

    /**
     * This name only appears in header text; the bytes written below come from getBytes() with no
     * argument, so the platform default encoding is used.
     */
    private static final String PARAMS_CHARSET = "UTF_8";
    /**
     * Generated once when the class loads, so every upload in the process uses the same boundary
     * string.
     */
    private static final String PARAMS_BOUNDARY = UUID.randomUUID().toString();
    //"--"+boundary+"--"
    private static final String PARAMS_PREFIX = "--";
    private static final String PARAMS_DEADLINE = "\r\n";
    /**
     * Closing delimiter "--" + boundary + "--\r\n", written once after the last part.
     */
    private static final String HURLCONNECTION_END_FLAG = PARAMS_PREFIX + PARAMS_BOUNDARY + PARAMS_PREFIX + PARAMS_DEADLINE;
    private static final int HURLCONNECTION_TIME_OUT = 30 * 1000;
    private static final int HURLREAD_TIME_OUT = 20 * 1000;

    /**
     * @param url
     * @param tableParams
     * @param uploadFiles
     * @return 响应内容Byte数组
     */
    public byte[] upLoadFile(String url, Map<String, String> tableParams, Map<String, File>
            uploadFiles) {
        byte[] result = null;
        try {
            URL hUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) hUrl.openConnection();
            httpURLConnection.setConnectTimeout(HURLCONNECTION_TIME_OUT);
            httpURLConnection.setReadTimeout(HURLREAD_TIME_OUT);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("Charsert", PARAMS_CHARSET);
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + PARAMS_BOUNDARY);
            httpURLConnection.connect();

            DataOutputStream output = new DataOutputStream(httpURLConnection.getOutputStream());
            //post table params
            StringBuilder postTableParams = new StringBuilder();
            // tableParams must not be null: a NullPointerException here is not caught below and
            // reaches the caller. For key "title" and value "a", this appends "--B\r\n", the
            // disposition line with name="title", the text/plain and 8bit header lines, a blank
            // line, then "a\r\n".
            for (Iterator<Map.Entry<String, String>> it = tableParams.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                postTableParams.append(PARAMS_PREFIX + PARAMS_BOUNDARY + PARAMS_DEADLINE);
                postTableParams.append("Content-Disposition: form-data; name=\"" + entry.getKey() +
                        "\"" + PARAMS_DEADLINE);
                postTableParams.append("Content-Type: text/plain; charset=" + PARAMS_CHARSET + PARAMS_DEADLINE);
                postTableParams.append("Content-Transfer-Encoding: 8bit" + PARAMS_DEADLINE);
                postTableParams.append(PARAMS_DEADLINE);
                postTableParams.append(entry.getValue());
                postTableParams.append(PARAMS_DEADLINE);
            }
            // All text parts are built in memory first and written in a single call, before any
            // file data.
            output.write(postTableParams.toString().getBytes());

            //upload files
            if (uploadFiles != null && uploadFiles.size() > 0) {
                for (Iterator<Map.Entry<String, File>> it = uploadFiles.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, File> uploadFile = it.next();

                    StringBuilder uploadFileFlag = new StringBuilder();
                    uploadFileFlag.append(PARAMS_PREFIX + PARAMS_BOUNDARY + PARAMS_DEADLINE);
                    // Every file part uses the form field name "data"; only the filename differs,
                    // taken from the map key.
                    uploadFileFlag.append("Content-Disposition: form-data; name=\"data\"" +
                            "; filename=\"" + uploadFile.getKey() + "\"" + PARAMS_DEADLINE);
                    // The header ends with "\r\n\r\n", a blank line, so the raw file bytes follow
                    // directly.
                    uploadFileFlag.append("Content-Type: application/octet-stream; charset=" + PARAMS_CHARSET + "\r\n\r\n");

                    output.write(uploadFileFlag.toString().getBytes());

                    //则将文件的内容写入到DataOutputStream流
                    FileInputStream fileInputStream = new FileInputStream(uploadFile.getValue());
                    // The file is copied in 4 KB chunks, so a large file is never held whole in
                    // memory.
                    int len = -1;
                    byte[] datas = new byte[4 * 1024];
                    while ((len = fileInputStream.read(datas)) != -1) {
                        output.write(datas, 0, len);
                    }
                    fileInputStream.close();
                    //将"\r\n"写入到流中
                    output.write(PARAMS_DEADLINE.getBytes());
                }
            }
            output.write(HURLCONNECTION_END_FLAG.getBytes());
            output.flush();

            // Reading the response code completes the request, so every part must already be
            // written and flushed.
            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, leaves result
            // null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int len = -1;
                byte[] datas = new byte[4 * 1024];
                while ((len = inputStream.read(datas)) != -1) {
                    buffer.write(datas, 0, len);
                }
                result = buffer.toByteArray();
            } else {
                httpURLConnection.getErrorStream();
            }
        } catch (MalformedURLException e) {
            // Exceptions are printed and swallowed; the caller sees only a null return.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

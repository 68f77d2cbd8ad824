/*
 * Carries an HTTP status code together with an optional error code, component code and
 * description, and builds its message from all four each time getMessage is called. A missing
 * description is filled from a static lookup keyed by the status code as a string.
 */
package com.milara.http;

import android.text.TextUtils;

import com.milara.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a subclass of Exception.
 * An exception could be returned with a http status code
 */
public class KukeResponseException extends Exception {

    private static final String tag = Log.getTag(KukeResponseException.class);
    /**
     * This map is private and shared by all instances. The static block below is the only code
     * that adds to it, so getDescription returns "Unknown error" for every status code.
     */
    private static Map<String, String> mHttpStatusCodeMap = new HashMap<String, String>();
    static { mHttpStatusCodeMap.put("0", "Unknown error"); }
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The status code is fixed at construction; only the description can change later, through
     * setDescription.
     */
    private final int statusCode;
    private String errorCode;
    private String compCode;
    private String description;

    /**
     * Any of the strings may be null; getMessage copes with each of them being null.
     */
    public KukeResponseException(int statusCode, String errorCode, String compCode,
            String description) {
        this.errorCode = errorCode;
        this.compCode = compCode;
        this.description = description;
        this.statusCode = statusCode;
    }

    /**
     * The description comes from the status-code lookup, so it is "Unknown error" for every code.
     */
    public KukeResponseException(int statusCode, String errorCode, String compCode) {
        this(statusCode, errorCode, compCode, getDescription(statusCode));
    }

    public KukeResponseException(int statusCode) {
        this(statusCode, null, null, getDescription(statusCode));
    }

    /**
     * A null description here is allowed; toMessage then fills it in when the message is built.
     */
    public KukeResponseException(int statusCode, String description) {
        this(statusCode, null, null, description);
    }


    @Override
    public String getMessage() {
        // The message is rebuilt on every call, so setDescription changes what later calls return.
        return toMessage(statusCode, errorCode, compCode, description);
    }

    /**
     * The short form is used only when both codes are null or empty. For example, 404 with null
     * codes and a null description gives "Unknown error (404)". With errorCode "E1" and compCode
     * null it gives "Unknown error (404 E1.null)".
     */
    protected static String toMessage(int statusCode, String errorCode, String compCode,
            String description) {
        if (description == null) {
            description = getDescription(statusCode);
        }
        if (TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(compCode)) {
            return String.format("%s (%d)", description, statusCode);
        } else {
            return String.format("%s (%d %s.%s)", description, statusCode,
                    errorCode, compCode);
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getCompCode() {
        return compCode;
    }

    /**
     * 根据错误编码，获取错误描述
     *
     * @param statusCode 错误编码
     * @return 错误描述
     */
    public static synchronized String getDescription(int statusCode) {

        // The status code is looked up as a string key. Unknown codes fall back to the entry under
        // key "0", which the static block puts in the map.
        String result;
        String key = String.valueOf(statusCode);

        if (mHttpStatusCodeMap.containsKey(key)) {

            result = mHttpStatusCodeMap.get(key);
        } else {
            int defaultKey = 0;
            result = mHttpStatusCodeMap.get(String.valueOf(defaultKey));
        }
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

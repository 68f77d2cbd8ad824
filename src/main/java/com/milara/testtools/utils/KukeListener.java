package com.milara.testtools.utils;

import com.milara.net.execption.KukeRequestException;

public class KukeListener {
    /**
     * Notified with the response on the UI thread after the request finishes.
     */
    public interface SuccessListener<T> {
        /**
         * Called when a response is received.
         */
        public void onSucessResponse(T response);
    }

    public interface ErrorListener {
        /**
         * Called when a request has failed.
         */
        public void onErrorResponse(KukeRequestException error);
    }
 
}

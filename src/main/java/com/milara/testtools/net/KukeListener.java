/*
 * Callback interfaces for a typed successful response and for a request failure.
 */
package com.milara.testtools.net;

import com.milara.net.execption.KukeRequestException;

public class KukeListener {

    public interface SuccessListener<T>{
        public void onSucessResponse(T response);
    }

    public interface ErrorListener {

        public void onErrorResponse(KukeRequestException exception);

    }

}

/*
 * Pairs the background request a subclass writes in getResponse with a callback; afterRequest
 * hands the result to the MyAsyncLoaderCallBack given to the constructor.
 */
package com.telmetix.business;

import android.content.Context;

import com.telmetix.data.ResultInfo;

public abstract class KukeRequire {

    private KukeLoaderManager.MyAsyncLoaderCallBack callBack;

    public KukeRequire(KukeLoaderManager.MyAsyncLoaderCallBack callBack) {
        this.callBack = callBack;
    }

    public abstract ResultInfo getResponse(Context context, String[] args);

    public void afterRequest(ResultInfo result) {
        callBack.refereshView(result);
    }
}

/*
 * Runs a KukeRequire request off the main thread. executeLoader creates a new MyAsyncLoader on
 * each call and passes the string arguments to KukeRequire.getResponse in the background. The
 * resulting ResultInfo goes to KukeRequire.afterRequest when the run completes. cancel reaches
 * only the most recently created loader.
 */
package com.telmetix.business;

import android.content.Context;

import com.telmetix.R;
import com.telmetix.data.ResultInfo;
import com.milara.util.NetworkStateUtils;

public class KukeLoaderManager {

    /**
     * 
     * @Description 视图数据适配
     */
    public interface MyAsyncLoaderCallBack {
        /**
         * Called from onPostExecute, so on the thread AsyncTask uses for that callback.
         */
        public void refereshView(ResultInfo result);
    }

    private Context    mContext  = null;
    private MyAsyncLoader loader  = null;

    /**
     * Each call replaces loader; an earlier loader keeps running, but cancel can no longer reach
     * it.
     */
    public KukeLoaderManager executeLoader(Context context, String[] args, KukeRequire requ) {
        this.mContext = context;
        loader = new MyAsyncLoader(mContext, requ);
        loader.execute(args);
        return this;
    }

    public KukeLoaderManager(Context context) {
        this.mContext = context;
    }

    public void cancel(){
        if(loader != null){
            // isCancelled is also true for a loader that has already finished, so cancel does
            // nothing then.
            if(!loader.isCancelled()){
                loader.cancel(true);
            }
        }
    }
    
    private class MyAsyncLoader extends AsyncLoader<String, KukeRequire, ResultInfo> {
        
        private KukeRequire requ;

        public MyAsyncLoader(Context context, KukeRequire requ) {
            super(context);
            this.requ = requ;
        }

        /**
         * Never returns null: on an exception it returns a ResultInfo with success false and a
         * network error message. Without a network AsyncLoader does not call it at all.
         */
        protected ResultInfo doInBackground(String... args) {
            // 检测网络
            ResultInfo response = new ResultInfo();
            // The network is checked again here, after AsyncLoader's own check.
            if (NetworkStateUtils.checkNetworkInfo(mContext)) {
                try {
                    response = requ.getResponse(mContext, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    // response is still the empty ResultInfo created above, now marked as failed.
                    response.setSuccess(false);
                    response.setErrorMessage(mContext.getResources()
                            .getString(R.string.error_network));
                }
            } else {
                response = new ResultInfo();
                response.setSuccess(false);
                response.setErrorMessage(mContext.getResources()
                        .getString(R.string.error_network)); 
            }
            return response;
        }
        

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            if (result == null) { // AsyncLoader skips doInBackground without a network
                result = new ResultInfo();
                result.setErrorMessage(mContext.getResources().getString(R.string.error_network));
            }
            // Reached for every completed run, including failures, so the callback must handle
            // error results.
            requ.afterRequest(result);
        }
        
    }
}

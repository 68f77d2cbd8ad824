/*
 * Builds a GET URL from a base URL and a query map, fetches it on an AsyncTask worker thread and
 * hands the body to a success listener on the main thread. The shutDown flag picks either a new
 * connection object per request, which is closed afterwards, or the application's shared one,
 * which is left open. execute writes mUrl, mSuccessListener and shutDown before starting the task
 * because the inner task reads those fields.
 */
package com.milara.testtools.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.milara.testtools.KukeApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KukeUrlAsyncTask {

    private Context mContext;
    private String mUrl;
    private KukeListener.SuccessListener<String> mSuccessListener;
    private HUrlAsyncTask hUrlAsyncTask;
    // 参数
    private Map<String, String> params = new HashMap<String, String>();
    private boolean shutDown=true;

    public KukeUrlAsyncTask(Context context ){
        this.mContext=context;
        hUrlAsyncTask=new HUrlAsyncTask();
    }

    public String execute(String url,Map<String,String> params, KukeListener.SuccessListener<String> successListener){
        return execute(url,params,successListener,true);
    }

    /**
     * Returns the url argument unchanged, not the composed one; the request result only reaches
     * the listener.
     */
    public String execute(String url,Map<String,String> params, KukeListener.SuccessListener<String> successListener,boolean shutDown){
        this.shutDown=shutDown;
        mUrl=composeUrl(url,params);
        mSuccessListener=successListener;
        if(hUrlAsyncTask==null){
            hUrlAsyncTask=new HUrlAsyncTask();
        }
        hUrlAsyncTask.execute(mUrl);
        return url;
    }

    /**
     * Passing true lets AsyncTask interrupt the worker thread if the request is running.
     */
    public void cancel(){
        if(hUrlAsyncTask==null){
            hUrlAsyncTask=new HUrlAsyncTask();
        }
        hUrlAsyncTask.cancel(true);
    }

    private String composeUrl(String url,Map<String,String> urlParams) {

        StringBuilder composeUrl = new StringBuilder();
        if (url == null || url.equals("")) {
            throw new RuntimeException("url is null or '' ,can not parse");
        }
        Log.d("MainActivity",url);
        composeUrl.append(url);
        if (urlParams != null && !urlParams.isEmpty()) {
            // A url that already has a query gets & so the new pairs extend it.
            if(url.contains("?")){
                composeUrl.append("&");
            }else{
                composeUrl.append("?");
            }
            Set<Map.Entry<String, String>> entrySet = urlParams.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                try {
                    composeUrl.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                    composeUrl.append("=");
                    composeUrl.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    composeUrl.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the & appended after the last pair.
            composeUrl.deleteCharAt(composeUrl.length() - 1);
        }

        return composeUrl.toString();
    }

    public  class HUrlAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result=null;
            // Both branches use the same composed URL, since execute passes mUrl as the only
            // argument.
            if(shutDown) {
                KukeHttpUrlConnection kukeHttpUrlConnection = new KukeHttpUrlConnection();
                result = kukeHttpUrlConnection.performRequest(params[0]);
            }else{
                result=KukeApplication.getInstance().getUrlConnection().performRequest(mUrl,false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(mSuccessListener!=null){
                mSuccessListener.onSucessResponse(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}

/*
 * Performs a blocking HTTP GET on the calling thread and returns the response body as a string, or
 * the error-stream body when reading fails with an IOException. The latest connection is kept in a
 * field so that a caller passing shutDown false can leave it open. A main-looper handler receives
 * a message once a 200 status arrives.
 */
package com.milara.testtools.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.milara.testtools.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class KukeHttpUrlConnection {

    /**
     * Holds the connection from the most recent performRequest call; each call overwrites it.
     */
    private HttpURLConnection connection;
    private boolean shutDown = true;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when performRequest
     * runs on a worker thread; only what 0 is handled.
     */
    private Handler handler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                Log.d("Connection","执行完成了");
                Log.d("Connection","执行完成了=="+Looper.getMainLooper());
            }
        }
    };

    public String performRequest(String mUrl){
        return  performRequest(mUrl,true);
    }

    /**
     * Any status other than 200, for example 404, leaves result null, sends no message and reads
     * no body; a malformed URL returns the exception message instead.
     */
    public String performRequest(String mUrl,boolean shutDown){
        this.shutDown=shutDown;
        String  result=null;
        Log.d("MainActivity",mUrl);
        try{
            URL url= new URL(mUrl);
            connection= (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                Log.d("MainActivity","200");
                // The message is posted before the body is read, so the main-thread log can appear
                // before the string is returned.
                handler.sendEmptyMessage(0);
                InputStream inputStream = connection.getInputStream();
                result=StreamUtil.ConvertStream2String(inputStream);
            }
        }catch (MalformedURLException m){
            result=m.getMessage();
            m.printStackTrace();
        }
        catch (IOException e) {
            Log.d("MainActivity","IOException");
            InputStream errorStream = connection.getErrorStream();
            result=StreamUtil.ConvertStream2String(errorStream);
        }finally {
            // the connection is kept open when the caller reuses it
            if(shutDown && connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Maps a Method constant to its verb string; an unknown value falls to default and leaves the
     * connection's current method unchanged.
     */
    private void setConnectionParametersForRequest(HttpURLConnection connection, int method) throws IOException {
        switch (method) {
            case Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Method.POST:
                connection.setRequestMethod("POST");

                break;
            case Method.PUT:
                connection.setRequestMethod("PUT");
                break;
            case Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Method.HEAD:
                connection.setRequestMethod("HEAD");
                break;
            case Method.OPTIONS:
                connection.setRequestMethod("OPTIONS");
                break;
            case Method.TRACE:
                connection.setRequestMethod("TRACE");
                break;
            case Method.PATCH:
                connection.setRequestMethod("PATCH");
                break;
            default:
                break;
        }
    }


    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }


}

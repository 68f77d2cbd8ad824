/*
 * Downloads one music file in the background. It first asks a SOAP service for the track's play
 * address, using codes from the task and the device id. It then streams that address over HTTP GET
 * into the app's download directory. Start, success, error and cancel go to the manager listener,
 * and byte progress goes to the task listener. The result is the saved file's absolute path, or
 * null when the lookup or the transfer fails.
 */
package com.telmetix.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.URLConstant;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.StringUtil;
import com.milara.soap.SoapClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadAsyncTask extends AsyncTask<String, String, String> {
    private DownloadTask task;
    private DownloadTaskListener listener;
    /**
     * Taken from the response's Content-Length, which is -1 when the server does not send one.
     */
    private long fileTotalSize;
    /**
     * Written by the worker thread as chunks are saved, then read by onProgressUpdate to report
     * progress.
     */
    private long fileCurrentSize;
    private DownloadManager.DownloadManagerListener managerListener;
    private Handler mHandler;

    public DownloadAsyncTask(DownloadTask task, DownloadTaskListener listener, DownloadManager.DownloadManagerListener mListener) {
        this.task = task;
        this.listener = listener;
        this.managerListener = mListener;
        mHandler = new Handler();
    }

    @Override
    protected void onPreExecute() {
        if (managerListener != null) {
            managerListener.onStart(task);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A cancelled task skips this branch because onCancelled has already reported it.
        if (!isCancelled()) {
            if (TextUtils.isEmpty(result) && managerListener != null) {
                managerListener.onError(task);
            } else {
                task.setLocalPath(result);
                managerListener.onSuccess(task);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // publishProgress sends no values, so progress is read from the two size fields instead.
        if (listener != null) {
            listener.onProgress(task, fileCurrentSize, fileTotalSize);
        }
        super.onProgressUpdate(values);
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (managerListener != null) {
            managerListener.onCancel(task);
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // If the lookup fails or returns nothing, this stays empty, new URL("") throws, and the
        // method returns null.
        String downloadUrl = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", GlobalContanst.CODE);
        map.put("vcode", CommonUtils.getPlayVcode(task.getlCode()));
        map.put("lcode", task.getlCode());
        map.put("itemcode", task.getItemCode());
        map.put("snid",  CommonUtils.getDeviceId());
        try {
            String strUrl = SoapClient.execute(URLConstant.GETMUSICPLAYPATH, map);
            if (!StringUtil.isNullString(strUrl)) {
                JSONObject jsonObj = new JSONObject(strUrl);
                String jsonPlayAddr = jsonObj.optString("playAddress");
                if (StringUtil.isNullString(jsonPlayAddr)) {
                    // A reply without playAddress ends with null, which onPostExecute reports as
                    // an error.
                    return null;
                }
                downloadUrl = jsonPlayAddr;
                task.setUrl(downloadUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Asks for uncompressed data so Content-Length matches the bytes written, which the
            // size check below relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setDoInput(true);
            conn.connect();

            // The name is the URL's last path segment, so "…/songs/a.mp3" is saved as
            // downloadFilePath/a.mp3.
            File saveFile = new File(TelmeTixApplication.getInstance().downloadFilePath + "/" + downloadUrl.split("/")[downloadUrl.split("/").length - 1]);

            InputStream is = conn.getInputStream();

            fileTotalSize = conn.getContentLength();
            task.setTotalSize(fileTotalSize);

            // A file already on disk with the expected length is kept as is, and its path is still
            // returned. With a length of -1 nothing matches, so the file is downloaded again.
            if (!saveFile.exists() || saveFile.length() != fileTotalSize) {
                FileOutputStream fos = new FileOutputStream(saveFile);
                int i;
                byte[] bt = new byte[1024];
                while ((i = is.read(bt)) > 0) {
                    // Checked once per 1 KB read. A cancel leaves the partly written file in
                    // place.
                    if (isCancelled()) {
                        break;
                    }
                    fos.write(bt, 0, i);
                    fileCurrentSize += i;
                    send++;
                    //每读取100次，更新一次进度
                    if (send % 100 == 0) {
                        publishProgress();
                    }
                }
                fos.flush();
                fos.close();
            }
            return saveFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Counts reads so progress goes out once per 100 reads, about every 100 KB with the 1024-byte
     * buffer.
     */
    private int send;

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

}

/*
 * Downloads one APK on a background thread and passes the saved path to the screen that started it
 * so that screen can install it. Each constructor stores one caller and the URL. doInBackground
 * fetches the URL with HTTP GET, writes the body into a folder under the app's external files
 * directory, and returns the path or null. onPostExecute runs on the main thread and calls
 * installAPK on the stored caller only when a path came back.
 */
package com.telmetix.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.MainActivity;
import com.telmetix.activity.SettingActivity;
import com.telmetix.WelcomeActivity;
import com.telmetix.fragment.SettingFragment;
import com.milara.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAPKTask extends AsyncTask<String, Integer, String> {

    private String tag = "DownloadAPKTask";
    private String url = null;
    /**
     * Target folder under the app-specific external files directory; the file inside it is named
     * after the last URL segment.
     */
    private File folder = new File(TelmeTixApplication.getInstance().getExternalFilesDir(null) +
            "/kukemusicfm/");
    private WelcomeActivity welcomeActivity = null;

    private SettingFragment settingActivity = null;

    private MainActivity mainActivity = null;

    private SettingActivity settingScreen = null;



    /**
     * Each constructor sets exactly one caller reference and leaves the other three null, which
     * lets onPostExecute pick the caller.
     */
    public DownloadAPKTask(MainActivity activity,String downloadUrl) {
        this.mainActivity = activity;
        url = downloadUrl;
    }

    public DownloadAPKTask(WelcomeActivity activity,String downloadUrl) {
        welcomeActivity = activity;
        url = downloadUrl;
    }

    public DownloadAPKTask(SettingActivity activity, String downloadUrl) {
        settingScreen = activity;
        url = downloadUrl;
    }

    public DownloadAPKTask(SettingFragment settingActivity, String downloadUrl) {
        this.settingActivity = settingActivity;
        url = downloadUrl;
    }

    @Override
    protected String doInBackground(String... path) {
        try
        {
            URL myUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)myUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Asks for an uncompressed body so that getContentLength matches the bytes written to
            // disk and can be compared with an existing file's length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            // The local name is the text after the last slash, e.g. a URL ending in
            // "/app-release.apk" saves to folder/app-release.apk.
            File saveFile = new File(folder + "/" + url.split("/")[url.split("/").length - 1]);
            boolean ok = false;
            // Any status other than 200 leaves ok false, so null is returned and nothing is
            // installed.
            if(conn.getResponseCode() == 200){
                InputStream is = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length; the free-space
                // check then passes and the length check below always downloads again.
                int fileSize = conn.getContentLength();
                Log.e(tag, "apk    freesize : " + getSDCardFreeSize() + "   ;  fileSize : " + fileSize);

                // Free space must be strictly larger than the reported size; otherwise nothing is
                // written and null is returned.
                if(getSDCardFreeSize() > fileSize) {

                    if (!folder.exists()) {
                        folder.mkdir();
                    }

                    // A file already present with exactly the expected length is reused without
                    // downloading; otherwise it is overwritten from the start.
                    if (!saveFile.exists() || saveFile.length() != fileSize) {
                        FileOutputStream fos = new FileOutputStream(saveFile);
                        int i;
                        byte[] bt = new byte[1024];
                        while ((i = is.read(bt)) > 0) {
                            fos.write(bt, 0, i);
                            Log.e(tag, "" + saveFile.length());
                        }
                        fos.flush();
                        fos.close();
                    }
                    ok = true;
                }
                is.close();
            }
            conn.disconnect();

            return ok ? saveFile.getAbsolutePath() : null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Any exception, such as a malformed URL or a network failure, also yields null.
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(s != null){
            if (welcomeActivity != null) {
                welcomeActivity.installAPK(s);
            } else if(settingActivity != null){
                settingActivity.installAPK(s);
            } else if(mainActivity != null){
                mainActivity.installAPK(s);
            } else if(settingScreen != null){
                settingScreen.installAPK(s);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * sd卡剩余空间
     */
    public long getSDCardFreeSize() {
        long freeSize=0;
        // Returns 0 when external storage is not mounted; when mounted, it measures the filesystem
        // holding the app's internal files directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = TelmeTixApplication.getInstance().getFilesDir();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            freeSize = sf.getAvailableBlocks() * blockSize;
        }
        return freeSize;
    }
}

/*
 * Runs as a started service that downloads one song at a time into a folder on external storage
 * and records each finished download in the cache table. A START intent carries the song as a
 * serializable extra and launches a CacheTask thread after flagging any earlier task to stop. A
 * STOP intent flags the current task and stops the service. The thread skips songs already cached
 * whose file is present, and evicts the oldest record and its file once the table holds
 * SAVE_MAX_NUMBER rows. It then calls downloadFile, which inserts the record only after the whole
 * stream has been written.
 */
package com.telmetix.musiccache;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.telmetix.data.MusicInfo;
import com.telmetix.util.CustomLog;
import com.telmetix.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;

public class MusicCacheService extends Service {

    /** 开始缓存 */
    public static final String MUSIC_CACHE_ACTION_START = "MUSIC_CACHE_ACTION_START";
    /** 停止缓存 */
    public static final String MUSIC_CACHE_ACTION_STOP  = "MUSIC_CACHE_ACTION_STOP";

    /** 音乐缓存个数的最大数量为20首 */
    private static final int SAVE_MAX_NUMBER = 20;

    /**
     * Holds the task started by the latest START intent; it is null before the first START and
     * after a STOP.
     */
    private CacheTask mCacheTask;

    private MusicCacheDaoImpl cacheDaoImpl;

    /**
     * Built once when the service object is created; every song file goes directly into this
     * folder.
     */
    private String mDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kukemusicfm" + File.separator
            + "musiccache" + File.separator;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started with intents, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cacheDaoImpl = MusicCacheDaoImpl.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, which is ignored here.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (action.equals(MUSIC_CACHE_ACTION_START)) {
            MusicInfo musicInfo = (MusicInfo) intent.getSerializableExtra("bean");
            CustomLog.i("传值成功：" + musicInfo.toString());
            // The old thread reads its flag only inside the download loop, so it keeps running
            // until it reaches that loop; nothing here waits for it.
            if (mCacheTask != null) {
                mCacheTask.setStop(true);
                mCacheTask = null;
            }
            mCacheTask = new CacheTask(musicInfo);
            mCacheTask.start();
        } else if (action.equals(MUSIC_CACHE_ACTION_STOP)) {
            if (mCacheTask != null) {
                mCacheTask.setStop(true);
                mCacheTask = null;
                // stopSelf is reached only when a task exists, so a STOP with no task leaves the
                // service running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 具体下载的任务类，负责具体的音乐下载，保存的路径为：sdcard/kukemusicfm/musiccache/
     */
    class CacheTask extends Thread {
        /**
         * Set from the service's thread and read by the task thread between chunks.
         */
        private boolean isStop = false;
        private MusicInfo info;
        private int songCount;

        public CacheTask(MusicInfo info) {
            this.info = info;
        }

        public void run() {
            super.run();
            // An existing row counts as cached only if its file is still on disk. Otherwise the
            // row is deleted and the song is downloaded again.
            if (cacheDaoImpl.isExists(info.getLcode(), info.getItemCode())) {
                MusicInfo tmpMusicInfo = cacheDaoImpl.querySingleMusicInfo(info.getLcode(), info.getItemCode());
                if (tmpMusicInfo != null && new File(tmpMusicInfo.getLocalPath()).exists()) {
                    CustomLog.i("该音乐已存在，不需要重新缓存了");
                    return;
                } else {
                    cacheDaoImpl.deleteMusicCache(tmpMusicInfo.getLcode(), tmpMusicInfo.getItemCode());
                    CustomLog.i("该音乐只存在于SQLite中，本地sdcard中并没有，重新下载吧");
                }
            }
            try {
                // The file count is only logged; the limit below depends on the number of database
                // rows.
                songCount = FileUtils.countFile(mDownloadPath);
                CustomLog.i("缓存音乐文件数量为:" + songCount + "首");
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<MusicInfo> musicDatas = cacheDaoImpl.queryAllMusicInfo();
            CustomLog.i("数据库记录音乐数量：" + musicDatas.size());
            // At the limit, this run evicts the oldest entry, then downloads the requested song.
            if (musicDatas.size() < SAVE_MAX_NUMBER) {
                downloadFile(this);
            } else {
                CustomLog.i("音乐缓存已超过最大容量，现在要删除最先保存的那首音乐");
                // The list is newest first, so with 20 rows, index 19 is the row with the smallest
                // insertDate. Only that one row and its file are removed before the download.
                MusicInfo deleteMusicInfo = musicDatas.get(musicDatas.size() - 1);
                cacheDaoImpl.deleteMusicCache(deleteMusicInfo.getLcode(), deleteMusicInfo.getItemCode());
                File file = new File(deleteMusicInfo.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
                downloadFile(this);
            }
        }

        public void setStop(boolean bool) {
            isStop = bool;
        }
    }

    /**
     * Streams the song from its URL into a file in mDownloadPath, reading up to 100 KB at a time.
     * It then fills in localPath, the completion flag and insertDate, and inserts the row. The row
     * is written only when the stream ends normally, so a stopped or failed download leaves no
     * record.
     */
    private void downloadFile(CacheTask cacheTask) {
        CustomLog.i("开始下载...");
        MusicInfo info = cacheTask.info;
        InputStream is = null;
        HttpEntity entity = null;
        byte[] buf = new byte[100 * 1024];
        int ch = -1;
        int count = 0;
        FileOutputStream fos = null;
        File file = null;

        try {
            String url = info.getUrl();
            entity = HttpUtils.getEntity(0, url, null);
            entity.getContentLength();
            is = entity.getContent();
            File rootFile = new File(mDownloadPath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            // The name is itemCode followed by lcode, so itemCode "A1" and lcode "B2" give
            // "A1B2.mp3". A song always maps to the same file, which FileOutputStream overwrites.
            String fileName = new StringBuffer().append(info.getItemCode()).append(info.getLcode()).append(".mp3").toString();
            file = new File(rootFile, fileName);
            fos = new FileOutputStream(file);
            while ((ch = is.read(buf)) != -1) {
                fos.write(buf, 0, ch);
                count += ch;
                // Checked after each chunk, so a stop takes effect within one read. The partial
                // file is deleted, and the return still runs the finally block that closes both
                // streams.
                if (cacheTask.isStop) {
                    CustomLog.i("下载中断");
                    if (file.exists()) {
                        boolean del = file.delete();
                        if (del) {
                            CustomLog.i("删除已下载的文件");
                        }
                    }
                    return;
                }
            }
            info.setLocalPath(file.getAbsolutePath());
            info.setDownloadCompleted(1);
            // queryAllMusicInfo sorts on this timestamp, so the latest download becomes the newest
            // record and the last one chosen for eviction.
            info.setInsertDate(System.currentTimeMillis());
            cacheDaoImpl.addMusicCache(info);
            CustomLog.i("下载完成，缓存路径为：" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.i("下载失败！！！");
        } finally {
            // the output stream is not opened when the request fails
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

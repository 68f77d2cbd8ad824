/*
 * Stores, reads and removes cached song records in the musiccache table through one shared
 * DBHelper. Each method opens the database, runs a single insert, update, delete or query, and
 * closes the connection in its finally block, so no handle is kept between calls. Rows are matched
 * on the lcode and itemCode pair, and cursor rows are copied field by field into MusicInfo
 * objects. Exceptions inside a method body are printed and swallowed, so callers get a default
 * result rather than an error.
 */
package com.telmetix.musiccache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmetix.data.MusicInfo;
import com.telmetix.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

public class MusicCacheDaoImpl implements MusicCacheDao {

    private static MusicCacheDaoImpl cacheDaoImpl;

    /**
     * Shared by every method; each method asks it for a database and closes that database when
     * done.
     */
    private DBHelper dbHelper;

    private MusicCacheDaoImpl(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Creates the instance lazily on the first call. Once it exists it is returned as is, so a
     * Context passed on later calls is ignored.
     */
    public static MusicCacheDaoImpl getInstance(Context context) {
        if (cacheDaoImpl == null) {
            cacheDaoImpl = new MusicCacheDaoImpl(context);
        }
        return cacheDaoImpl;
    }

    @Override
    public synchronized void addMusicCache(MusicInfo musicInfo) {
        // The database is opened outside the try, so a failure to open it reaches the caller
        // instead of being swallowed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("lcode", musicInfo.getLcode());
            values.put("workId", musicInfo.getWorkId());
            values.put("workTitle", musicInfo.getWorkTitle());
            values.put("workCtitle", musicInfo.getWorkCtitle());
            values.put("itemCode", musicInfo.getItemCode());
            values.put("composer", musicInfo.getComposer());
            values.put("artist", musicInfo.getArtist());
            values.put("conductor", musicInfo.getConductor());
            values.put("title", musicInfo.getTitle());
            values.put("ctitle", musicInfo.getCtitle());
            values.put("timing", musicInfo.getTiming());
            values.put("track", musicInfo.getTrack());
            values.put("cd", musicInfo.getCd());
            values.put("localPath", musicInfo.getLocalPath());
            values.put("classId", musicInfo.getClassId());
            // Stored in the INTEGER column; the query methods read it back with getInt.
            values.put("isDownloadCompleted", musicInfo.isDownloadCompleted());
            values.put("insertDate", musicInfo.getInsertDate());
            db.insert("musiccache", null, values);
            CustomLog.i("添加音乐缓存记录成功=" + musicInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public synchronized void updateMusicCache(MusicInfo musicInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("isDownloadCompleted", musicInfo.isDownloadCompleted());
            db.update("musiccache", values, "lcode = ? and itemCode = ?", new String[]{musicInfo.getLcode(), musicInfo.getItemCode()});
            CustomLog.i("修改音乐缓存记录成功，其中isDownloadCompleted=" + musicInfo.isDownloadCompleted());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public synchronized MusicInfo querySingleMusicInfo(String lcode, String itemCode) {
        // This read is synchronized, so it cannot run at the same time as a write method that
        // shares this helper.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        MusicInfo musicInfo = null;
        Cursor cursor = null;
        try {
            String sql = "select * from musiccache where lcode = ? and itemCode = ?";
            cursor = db.rawQuery(sql, new String[]{lcode, itemCode});
            // moveToFirst is false on an empty result, which leaves musicInfo null.
            if (cursor != null && cursor.moveToFirst()) {
                musicInfo = new MusicInfo();
                musicInfo.setLcode(cursor.getString(cursor.getColumnIndex("lcode")));
                musicInfo.setWorkId(cursor.getString(cursor.getColumnIndex("workId")));
                musicInfo.setWorkTitle(cursor.getString(cursor.getColumnIndex("workTitle")));
                musicInfo.setWorkCtitle(cursor.getString(cursor.getColumnIndex("workCtitle")));
                musicInfo.setItemCode(cursor.getString(cursor.getColumnIndex("itemCode")));
                musicInfo.setComposer(cursor.getString(cursor.getColumnIndex("composer")));
                musicInfo.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                musicInfo.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                musicInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                musicInfo.setCtitle(cursor.getString(cursor.getColumnIndex("ctitle")));
                musicInfo.setTiming(cursor.getString(cursor.getColumnIndex("timing")));
                musicInfo.setTrack(cursor.getString(cursor.getColumnIndex("track")));
                musicInfo.setCd(cursor.getString(cursor.getColumnIndex("cd")));
                musicInfo.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                musicInfo.setClassId(cursor.getString(cursor.getColumnIndex("classId")));
                musicInfo.setDownloadCompleted(cursor.getInt(cursor.getColumnIndex("isDownloadCompleted")));
                musicInfo.setInsertDate(cursor.getLong(cursor.getColumnIndex("insertDate")));
                CustomLog.i("查询单个音乐缓存记录成功=" + musicInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here still runs the finally block, so the cursor and database are closed
            // before the null reaches the caller.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return musicInfo;
    }

    @Override
    public List<MusicInfo> queryAllMusicInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        MusicInfo musicInfo = null;
        List<MusicInfo> musicDatas = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from musiccache order by insertDate desc";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A do-while is needed because moveToFirst has already placed the cursor on the
                // first row; a plain while on moveToNext would skip that row.
                do {
                    musicInfo = new MusicInfo();
                    musicInfo.setLcode(cursor.getString(cursor.getColumnIndex("lcode")));
                    musicInfo.setWorkId(cursor.getString(cursor.getColumnIndex("workId")));
                    musicInfo.setWorkTitle(cursor.getString(cursor.getColumnIndex("workTitle")));
                    musicInfo.setWorkCtitle(cursor.getString(cursor.getColumnIndex("workCtitle")));
                    musicInfo.setItemCode(cursor.getString(cursor.getColumnIndex("itemCode")));
                    musicInfo.setComposer(cursor.getString(cursor.getColumnIndex("composer")));
                    musicInfo.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                    musicInfo.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                    musicInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    musicInfo.setCtitle(cursor.getString(cursor.getColumnIndex("ctitle")));
                    musicInfo.setTiming(cursor.getString(cursor.getColumnIndex("timing")));
                    musicInfo.setTrack(cursor.getString(cursor.getColumnIndex("track")));
                    musicInfo.setCd(cursor.getString(cursor.getColumnIndex("cd")));
                    musicInfo.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    musicInfo.setClassId(cursor.getString(cursor.getColumnIndex("classId")));
                    musicInfo.setDownloadCompleted(cursor.getInt(cursor.getColumnIndex("isDownloadCompleted")));
                    musicInfo.setInsertDate(cursor.getLong(cursor.getColumnIndex("insertDate")));
                    musicDatas.add(musicInfo);
                } while (cursor.moveToNext());
                CustomLog.i("查询全部音乐缓存记录成功，具体缓存的数量为=" + musicDatas.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return musicDatas;
    }

    @Override
    public synchronized void deleteMusicCache(String lcode, String itemCode) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("musiccache", "lcode = ? and itemCode = ?", new String[]{lcode, itemCode});
            CustomLog.i("删除音乐缓存记录成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public synchronized void deleteAllCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("musiccache", null, null);
            CustomLog.i("所有音乐缓存记录删除成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public boolean isExists(String lcode, String itemCode) {
        boolean isExists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from musiccache where lcode = ? and itemCode = ?";
            cursor = db.rawQuery(sql, new String[]{lcode, itemCode});
            // The body runs at most once, since the break leaves the loop after the first row.
            while (cursor.moveToNext()) {
                isExists = true;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return isExists;
    }
}

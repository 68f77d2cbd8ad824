/*
 * Checks whether a download task's URL already has a row in the "download_table" table of the
 * database that DownloadHelper opens; each DAO instance creates and keeps its own helper.
 */
package com.milara.download.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milara.download.db.DownloadHelper;
import com.milara.net.download.DownloadTask;

public class DownloadDao {

    private DownloadHelper downloadHelper;

    public DownloadDao(Context context) {
        downloadHelper = new DownloadHelper(context);
    }

    /**
     * Returns true when at least one row's url column equals task.getUrl(). On a fresh cursor,
     * moveToNext succeeds only if the result holds a row. The cursor is closed before the result
     * is returned.
     */
    public boolean query(DownloadTask task) {
        SQLiteDatabase db = downloadHelper.getReadableDatabase();

        String table = "download_table";
        String selection = "url=?";
        String[] selectionArgs = {task.getUrl()};
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null,
                null);
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public void add(DownloadTask task) {
        if (query(task)) {
        }
    }
}

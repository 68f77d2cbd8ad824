/*
 * Creates and versions the DownloadTask.db database, building its one table from the names in
 * DownloadTaskDBConstant.
 */
package com.telmetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadTaskOpenHelper extends SQLiteOpenHelper {

	public DownloadTaskOpenHelper(Context context) {
		super(context, DownloadTaskDBConstant.DB_DBNAME, null, DownloadTaskDBConstant.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and no insert here
		// supplies it.
		db.execSQL("CREATE TABLE " + DownloadTaskDBConstant.DB_TABLENAME + " ("
				+ DownloadTaskDBConstant._id + " INTEGER PRIMARY KEY,"
				+ DownloadTaskDBConstant.vCode + " TEXT,"
				+ DownloadTaskDBConstant.lCode + " TEXT,"
				+ DownloadTaskDBConstant.itemCode + "  TEXT,"
				+ DownloadTaskDBConstant.name + "  TEXT,"
				+ DownloadTaskDBConstant.url + "  TEXT,"
				+ DownloadTaskDBConstant.localPath + "  TEXT,"
				+ DownloadTaskDBConstant.author + "  TEXT,"
				+ DownloadTaskDBConstant.statu + "  INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its tasks before recreating it, so stored
		// download records are lost.
		db.execSQL("DROP TABLE IF EXISTS " + DownloadTaskDBConstant.DB_TABLENAME);
		onCreate(db);
	}

}

/*
 * Creates and versions the SQLite file that holds one musiccache table describing cached songs.
 * The open helper runs onCreate the first time the file is made, and onUpgrade when the stored
 * version is lower than VERSION.
 */
package com.telmetix.musiccache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String NAME = "DownloadCache.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops the table and every
	 * cached row before recreating the empty schema.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The trailing numbers give each column's position, which is the order a select * cursor
		// returns. The table has no unique constraint on lcode and itemCode, so nothing here stops
		// two rows with the same pair.
		String MUSIC_CACHE_TABLE = "CREATE TABLE musiccache(" +
										"_id INTEGER PRIMARY KEY AUTOINCREMENT," +    // 0
										"lcode TEXT," +                     									// 1
										"workId TEXT," +                   										// 2
										"workTitle TEXT," +                 										// 3
										"workCtitle TEXT," +                  									// 4
										"itemCode TEXT," +                     									// 5
										"composer TEXT," +                    									// 6
										"artist TEXT," +                        								// 7
										"conductor TEXT," +                   									// 8
										"title TEXT," +                  										// 9
										"ctitle TEXT," +                   										// 10
										"timing TEXT," +                 										// 11
										"track TEXT," +               											// 12
										"cd TEXT," +                  											// 13
										"localPath TEXT," +                 									// 14
										"classId TEXT," +                 										// 15
										"isDownloadCompleted INTEGER," + 										// 16
										"insertDate LONG)";             										// 17

		db.execSQL(MUSIC_CACHE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS musiccache";
		db.execSQL(sql);
		onCreate(db);
	}

}

/*
 * Creates RecentlyFMList.db with two tables, RecentlyFMList for FM entries and RecentlyMusicList
 * for tracks, and rebuilds both on a version change.
 */
package com.telmetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentlyFMListDBHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	/**
	 * 
	 * @param context 上下文
	 */
	public RecentlyFMListDBHelper(Context context) {
		super(context, "RecentlyFMList.db", null, VERSION);
	}

	// 数据库创建成功的时候被调用，一般在这方法中创建表,在应用程序的整个生命周期中，该方法只会执行一次。
	@Override
	public void onCreate(SQLiteDatabase db) {
		// fm_id holds the FMInfo id that RecentlyFMListDBUtils uses as its duplicate key, and _id
		// supplies the order for its newest-first listing.
		db.execSQL("create table RecentlyFMList(_id integer primary key, fm_id TEXT, cname TEXT, ename TEXT, img_max TEXT, img_min TEXT, img_com TEXT, remark TEXT)");
		db.execSQL("create table RecentlyMusicList(_id integer primary key, lcode TEXT, workId TEXT, workTitle TEXT, workCtitle TEXT, itemCode TEXT, composer TEXT, artist TEXT, conductor TEXT, title TEXT, ctitle TEXT, timing TEXT, track TEXT, cd TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are dropped, so calling onCreate afterwards creates them again.
		db.execSQL("DROP TABLE IF EXISTS album");
		// IF EXISTS lets each drop succeed when a table is absent; all stored FM and music rows
		// are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS RecentlyFMList");
		db.execSQL("DROP TABLE IF EXISTS RecentlyMusicList");
		onCreate(db);
	}

}

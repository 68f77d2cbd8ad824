/*
 * Opens the database file CollectedFMList.db at version 1. On first open onCreate creates two
 * tables, CollectedFMList and CollectedMusicList. onUpgrade drops them and calls onCreate again,
 * so a version change discards every stored row.
 */
package com.telmetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectedFMListDBHelper extends SQLiteOpenHelper{
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the file.
	 */
	private static final int VERSION=1;
	
	/**
	 * 创建数据库的构造方法
	 * @param context
	 */
	public CollectedFMListDBHelper(Context context) {
		super(context, "CollectedFMList.db", null, VERSION);
	}

	//第一次创建数据库时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // 创建表
	    String sql="create table CollectedFMList(_id integer primary key, fm_id TEXT, cname TEXT, ename TEXT, img_max TEXT, img_min TEXT, img_com TEXT, remark TEXT)";
	    
		String sql2 = "create table CollectedMusicList(_id integer primary key, lcode TEXT, workId TEXT, workTitle TEXT, workCtitle TEXT, itemCode TEXT, composer TEXT, artist TEXT, conductor TEXT, title TEXT, ctitle TEXT, timing TEXT, track TEXT, cd TEXT)";
		// SQLiteOpenHelper runs onCreate inside a transaction, so if either statement throws,
		// neither table is kept.
		db.execSQL(sql);
		db.execSQL(sql2);
	}
	//数据库版本号发生变化时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the existing tables so that onCreate can recreate them.
		db.execSQL("DROP TABLE IF EXISTS album");
		// Both tables are dropped before onCreate runs, because create table fails when a table of
		// that name exists.
		db.execSQL("DROP TABLE IF EXISTS CollectedFMList");
		db.execSQL("DROP TABLE IF EXISTS CollectedMusicList");
		//重新生成表
		onCreate(db);
	}

}

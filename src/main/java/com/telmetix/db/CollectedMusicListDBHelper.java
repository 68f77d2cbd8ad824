/*
 * Opens a separate database file, CollectedMusicList.db, at version 1, whose single
 * CollectedMusicList table also has a classId column.
 */
package com.telmetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectedMusicListDBHelper extends SQLiteOpenHelper{

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the file.
	 */
	private static final int VERSION=1;
	
	/**
	 * 创建数据库的构造方法
	 * @param context
	 */
	public CollectedMusicListDBHelper(Context context) {
		// A separate file from CollectedFMList.db, so this table holds different rows from the
		// same-named table the FM helper creates.
		super(context, "CollectedMusicList.db", null, VERSION);
	}

	//第一次创建数据库时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // 创建表
		String sql2 = "create table CollectedMusicList(_id integer primary key, lcode TEXT, workId TEXT, workTitle TEXT, workCtitle TEXT, itemCode TEXT, composer TEXT, artist TEXT, conductor TEXT, title TEXT, ctitle TEXT, timing TEXT, track TEXT, cd TEXT, classId TEXT)";
		
		db.execSQL(sql2);
	}
	//数据库版本号发生变化时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS album");
		//重新生成表
		onCreate(db);
	}

}

/*
 * Keeps collected music in the CollectedMusicList table of the database opened by
 * CollectedMusicListDBHelper, treating the pair lcode plus itemCode as a track's identity. Both
 * insert methods call checkMusicCollected on that pair first and skip tracks already stored.
 * Deletes and lookups match on the same pair, while the classId column groups rows into collection
 * categories. Rows are copied to and from MusicInfo column by column, so the names written here
 * must match the names read back. One instance and one helper live in static fields, and every
 * method reassigns the shared db field from the helper before use.
 */
package com.telmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmetix.data.MusicInfo;
import com.milara.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Access object for the collected-music table; callers reach it through getInstance, since the
 * constructor is private.
 */
public class CollectedMusicListDBUtils {

	private static CollectedMusicListDBUtils instance;
	/**
	 * Static, so it is built once from the first Context passed in and shared by every later call.
	 */
	private static CollectedMusicListDBHelper helper;
	/**
	 * Overwritten at the start of each operation, so between calls it holds whatever connection
	 * the last operation obtained.
	 */
	private SQLiteDatabase db;

	private CollectedMusicListDBUtils(Context context) {
		if (helper == null) {
			helper = new CollectedMusicListDBHelper(context);
		}
	}

	/**
	 * The Context matters only on the first call, when the instance and helper are built; later
	 * calls return the existing instance and ignore the argument.
	 */
	public static CollectedMusicListDBUtils getInstance(Context context) {
		if (instance == null) {
			instance = new CollectedMusicListDBUtils(context);
		}
		return instance;
	}

	/**
	 * Stores one track under the given classId, which takes precedence over any classId held in
	 * musicInfo. Nothing is written when the lcode and itemCode pair already exists, so this call
	 * can neither collect a track twice nor move it to another category.
	 */
	public void addMusicInfo(MusicInfo musicInfo, String classId) {
		boolean isCollected = checkMusicCollected(musicInfo.getLcode(),
				musicInfo.getItemCode());
		if (!isCollected) {
			db = helper.getWritableDatabase();
			Log.i("CollectedMusicListDBUtils", "添加已收藏单曲内容  name: "
					+ musicInfo.getTitle() + "; id : " + musicInfo.getLcode());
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

			values.put("classId", classId);
			db.insert("CollectedMusicList", null, values);
		}
	}

	/**
	 * Batch form of addMusicInfo that takes classId from each MusicInfo itself and checks each
	 * item separately. Tracks already in the table are skipped, and the rest are inserted one call
	 * at a time without a transaction.
	 */
	public void addMusicList(List<MusicInfo> musicList) {
		db = helper.getWritableDatabase();
		for (int i = 0; i < musicList.size(); i++) {
			MusicInfo musicInfo = musicList.get(i);
			// Runs after earlier items in the list have been inserted, so a list holding the same
			// track twice yields one row.
			boolean isCollected = checkMusicCollected(musicInfo.getLcode(),
					musicInfo.getItemCode());
			if (!isCollected) {
				Log.i("CollectedMusicListDBUtils",
						"添加已收藏单曲列表内容  name: " + musicInfo.getTitle()
								+ "; id : " + musicInfo.getLcode());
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
				values.put("classId", musicInfo.getClassId());
				db.insert("CollectedMusicList", null, values);
			}
		}
	}

	/**
	 * Synchronized on this instance; removes every row with the given lcode and itemCode and logs
	 * the row count that delete reports.
	 */
	public synchronized void deleteMusicInfo(String lcode, String itemcode) {
		Log.i("CollectedMusicListDBUtils", "删除已收藏单曲内容  lcode: "
				+ lcode + " ; itemcode : " + itemcode);
		db = helper.getWritableDatabase();
		int a = db.delete("CollectedMusicList", "lcode=? and itemCode=?",
				new String[] { lcode, itemcode });
		Log.i("CollectedMusicListDBUtils", "删除已收藏单曲内容 : " + a);
	}

	/**
	 * Issues one delete per track in list order; an empty list does nothing.
	 */
	public synchronized void deleteMusicInfos(List<MusicInfo> musics) {
		for (MusicInfo music : musics) {
			Log.i("CollectedMusicListDBUtils", "删除已收藏单曲列表中  lcode: "
					+ music.getLcode() + " ; itemcode : " + music.getItemCode());
			db = helper.getWritableDatabase();
			int a = db.delete("CollectedMusicList", "lcode=? and itemCode=?",
					new String[] { music.getLcode(), music.getItemCode() });
			Log.i("CollectedMusicListDBUtils", "删除已收藏单曲列表中 : " + a);
		}
	}

	/**
	 * 检查音乐是否已被收藏
	 * 
	 * @param lcode
	 * @param itemcode
	 * @return
	 */
	public boolean checkMusicCollected(String lcode, String itemcode) {
		// Returns true when at least one row matches the pair. An exception during the query is
		// swallowed, so the result stays false unless a row had already been read.
		boolean isExist = false;
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("CollectedMusicList", null,
					"lcode=? and itemCode=?", new String[] { lcode, itemcode },
					null, null, null);
			if (cursor == null) {
				return isExist;
			}
			// The loop exists only to set the flag, so two matching rows give the same true as
			// one.
			while (cursor.moveToNext()) {
				isExist = true;
			}
		} catch (Exception e) {
			// Closing and nulling the cursor here keeps the finally block from closing it a second
			// time.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * 获取音乐所属的收藏分类
	 * 
	 * @param lcode
	 * @param itemcode
	 * @return
	 */
	public String getMusicBelongType(String lcode, String itemcode) {
		// An empty string is returned when no row matches or the query fails.
		String typeId = "";
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("CollectedMusicList", null,
					"lcode=? and itemCode=?", new String[] { lcode, itemcode },
					null, null, null);
			if (cursor == null) {
				return typeId;
			}
			// When several rows share the pair, the classId of the last row read wins.
			while (cursor.moveToNext()) {
				typeId = cursor.getString(cursor.getColumnIndex("classId"));
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return typeId;
	}

	/**
	 * 获取收藏分类下的音乐列表
	 * 
	 * @param typeId
	 * @return
	 */
	public List<MusicInfo> getMusicListByType(String typeId) {

		// Returns every track whose classId equals typeId, in query order. The list is empty when
		// nothing matches; if reading throws partway, the tracks already read are still returned.
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("CollectedMusicList", null, "classId=?",
					new String[] { typeId }, null, null, null);
			if (cursor == null) {
				return musicList;
			}

			while (cursor.moveToNext()) {
				MusicInfo info = new MusicInfo();

				info.setLcode(cursor.getString(cursor.getColumnIndex("lcode")));
				info.setWorkId(cursor.getString(cursor
						.getColumnIndex("workId")));
				info.setWorkTitle(cursor.getString(cursor
						.getColumnIndex("workTitle")));
				info.setWorkCtitle(cursor.getString(cursor
						.getColumnIndex("workCtitle")));
				info.setItemCode(cursor.getString(cursor
						.getColumnIndex("itemCode")));
				info.setComposer(cursor.getString(cursor
						.getColumnIndex("composer")));
				info.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
				info.setConductor(cursor.getString(cursor
						.getColumnIndex("conductor")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setCtitle(cursor.getString(cursor.getColumnIndex("ctitle")));
				info.setTiming(cursor.getString(cursor
						.getColumnIndex("timing")));
				info.setTrack(cursor.getString(cursor.getColumnIndex("track")));
				info.setCd(cursor.getString(cursor.getColumnIndex("cd")));
				info.setClassId(cursor.getString(cursor.getColumnIndex("classId")));

				musicList.add(info);

				Log.i("CollectedMusicListDBUtils",
						"获取分类下已收藏单曲内容  name: " + info.getTitle() + "; id : "
								+ info.getLcode());
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicList;
	}

	/**
	 * 获取全部已收藏的音乐
	 * 
	 * @return
	 */
	public List<MusicInfo> getCollectedMusicList() {
		// Returns all collected tracks regardless of category. Unlike the readers above, it has no
		// catch, so exceptions from the query or the reads reach the caller.
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.query("CollectedMusicList", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MusicInfo info = new MusicInfo();
			info.setLcode(cursor.getString(cursor.getColumnIndex("lcode")));
			info.setWorkId(cursor.getString(cursor.getColumnIndex("workId")));
			info.setWorkTitle(cursor.getString(cursor.getColumnIndex("workTitle")));
			info.setWorkCtitle(cursor.getString(cursor.getColumnIndex("workCtitle")));
			info.setItemCode(cursor.getString(cursor.getColumnIndex("itemCode")));
			info.setComposer(cursor.getString(cursor.getColumnIndex("composer")));
			info.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
			info.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			info.setCtitle(cursor.getString(cursor.getColumnIndex("ctitle")));
			info.setTiming(cursor.getString(cursor.getColumnIndex("timing")));
			info.setTrack(cursor.getString(cursor.getColumnIndex("track")));
			info.setCd(cursor.getString(cursor.getColumnIndex("cd")));
			info.setClassId(cursor.getString(cursor.getColumnIndex("classId")));
			musicList.add(info);
		}
		cursor.close();
		return musicList;
	}

	/**
	 * 删除本地数据库已收藏的音乐列表
	 */
	public void deleteAllCollectedMusic() {
		// A null where clause and null arguments delete every row, while the table itself stays in
		// place.
		db = helper.getWritableDatabase();
		db.delete("CollectedMusicList", null, null);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the database the helper hands out; any later method call reopens it through
		// getWritableDatabase.
		db = helper.getWritableDatabase();
		db.close();
	}

}

/*
 * Persists download tasks in the DownloadTask table and answers queries about them. Checks,
 * inserts and updates identify a task by lCode plus itemCode, but deleteTasks targets the _id
 * primary key, so tasks to delete need the id that getDownloadTasks fills in. The integer statu
 * column drives most queries: checkMusicHasDownload, getLocalMusics and deleteTasks treat 3 as
 * finished, and resetAllTasksStatu rewrites 1 to 4 and 2 to 6. One lazily built instance shares a
 * static helper opened on the application object, and each method reassigns the db field before
 * use.
 */
package com.telmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmetix.TelmeTixApplication;
import com.telmetix.data.MusicInfo;
import com.telmetix.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDBUtils {

	public static DownloadTaskDBUtils instance;
	private static DownloadTaskOpenHelper helper;
	private SQLiteDatabase db;
	private static Context context;

	/**
	 * Opens the helper on TelmeTixApplication.getInstance(), creating it only if no earlier
	 * construction did.
	 */
	private DownloadTaskDBUtils() {
		if (helper == null) {
			helper = new DownloadTaskOpenHelper(
					TelmeTixApplication.getInstance());
		}
	}

	/**
	 * On every call, stores the application object into the static context field before returning
	 * the shared instance.
	 */
	public static DownloadTaskDBUtils getInstance() {
		context = TelmeTixApplication.getInstance();
		if (instance == null) {
			instance = new DownloadTaskDBUtils();
		}
		return instance;
	}

	/**
	 * 保存下载任务，已存在时只更新状态
	 * 
	 * @param downloadTask 下载任务
	 */
	public void addDownloadTask(DownloadTask downloadTask, int statuI) {
		// Insert or update. A new lCode and itemCode pair gets a full row with statuI as its
		// state, while an existing pair keeps its other columns and only has statu replaced by
		// statuI.
		boolean hasAdd = checkDownloadTask(downloadTask);
		if (!hasAdd) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DownloadTaskDBConstant.vCode, downloadTask.getvCode());
			values.put(DownloadTaskDBConstant.lCode, downloadTask.getlCode());
			values.put(DownloadTaskDBConstant.itemCode,
					downloadTask.getItemCode());
			values.put(DownloadTaskDBConstant.name, downloadTask.getName());
			values.put(DownloadTaskDBConstant.author, downloadTask.getAuthor());
			values.put(DownloadTaskDBConstant.url, downloadTask.getUrl());
			values.put(DownloadTaskDBConstant.localPath,
					downloadTask.getLocalPath());
			values.put(DownloadTaskDBConstant.statu, statuI);
			db.insert(DownloadTaskDBConstant.DB_TABLENAME, null, values);
		} else {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DownloadTaskDBConstant.statu, statuI);
			// Applies to every row with the pair, so any duplicate rows all receive the new state.
			db.update(DownloadTaskDBConstant.DB_TABLENAME, values,
					DownloadTaskDBConstant.lCode + "=? AND "
							+ DownloadTaskDBConstant.itemCode + "=?",
					new String[] { downloadTask.getlCode(),
							downloadTask.getItemCode() });
		}
	}

	/**
	 * 检查下载中的音乐是否已存在任务表中
	 * 
	 * @param downloadTask
	 * @return 存在true，不存在false
	 */
	public boolean checkDownloadTask(DownloadTask downloadTask) {
		// Returns true when any row has the task's lCode and itemCode, whatever its statu; a null
		// cursor counts as absent.
		boolean hasAdd = false;
		db = helper.getWritableDatabase();
		Cursor cursor = db.query(DownloadTaskDBConstant.DB_TABLENAME, null,
				DownloadTaskDBConstant.lCode + "=? AND "
						+ DownloadTaskDBConstant.itemCode + "=?", new String[] {
						downloadTask.getlCode(), downloadTask.getItemCode() },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				hasAdd = true;
			}
			cursor.close();
		}
		return hasAdd;
	}

	/**
	 * 检查音乐是否已下载完成
	 * 
	 * @param lCode
	 * @param itemCode
	 * @return
	 */
	public boolean checkMusicHasDownload(String lCode, String itemCode) {
		boolean hasDownload = false;
		db = helper.getWritableDatabase();
		// Matches the pair only in state 3, so the same track in any other state reports false.
		Cursor cursor = db.query(
				DownloadTaskDBConstant.DB_TABLENAME,
				null,
				DownloadTaskDBConstant.lCode + "=? AND "
						+ DownloadTaskDBConstant.itemCode + "=? AND "
						+ DownloadTaskDBConstant.statu + "=?", new String[] {
						lCode, itemCode, "3" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				hasDownload = true;
			}
			cursor.close();
		}
		return hasDownload;
	}

	/**
	 * 获取任务在任务表中的状态，不存在时为0
	 * 
	 * @return
	 */
	public int checkTaskStatul(DownloadTask task) {
		// Returns the statu of the last matching row, or 0 when none exists, so callers cannot
		// tell a missing task from one stored with statu 0.
		int statu = 0;
		db = helper.getWritableDatabase();
		Cursor cursor = db.query(DownloadTaskDBConstant.DB_TABLENAME, null,
				DownloadTaskDBConstant.lCode + "=? AND "
						+ DownloadTaskDBConstant.itemCode + "=?", new String[] {
						task.getlCode(), task.getItemCode() }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				statu = cursor.getInt(cursor
						.getColumnIndex(DownloadTaskDBConstant.statu));
			}
			cursor.close();
		} else {
			db.close();
		}
		return statu;
	}

	/**
	 * 修改任务
	 * 
	 * @param downloadTask
	 */
	public void updateTask(DownloadTask downloadTask) {
		// Overwrites vCode, lCode, itemCode, name, url, localPath and statu from the task on rows
		// matching its lCode and itemCode. Author is not written, so the stored author stays as
		// first inserted.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadTaskDBConstant.vCode, downloadTask.getvCode());
		values.put(DownloadTaskDBConstant.lCode, downloadTask.getlCode());
		values.put(DownloadTaskDBConstant.itemCode, downloadTask.getItemCode());
		values.put(DownloadTaskDBConstant.name, downloadTask.getName());
		values.put(DownloadTaskDBConstant.url, downloadTask.getUrl());
		values.put(DownloadTaskDBConstant.localPath,
				downloadTask.getLocalPath());
		values.put(DownloadTaskDBConstant.statu, downloadTask.getStatu());
		db.update(DownloadTaskDBConstant.DB_TABLENAME, values,
				DownloadTaskDBConstant.lCode + "=? AND "
						+ DownloadTaskDBConstant.itemCode + "=?", new String[] {
						downloadTask.getlCode(), downloadTask.getItemCode() });
	}

	/**
	 * 获取全部下载任务列表
	 * 
	 * @return
	 */
	public List<DownloadTask> getDownloadTasks() {
		// Reads every task, finished or not, and copies _id into each so deleteTasks can later
		// remove it by id.
		List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.query(DownloadTaskDBConstant.DB_TABLENAME, null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			DownloadTask task = new DownloadTask();
			task.setId(cursor.getInt(cursor
					.getColumnIndex(DownloadTaskDBConstant._id)));
			task.setItemCode(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.itemCode)));
			task.setlCode(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.lCode)));
			task.setvCode(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.vCode)));
			task.setLocalPath(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.localPath)));
			task.setUrl(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.url)));
			task.setName(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.name)));
			task.setAuthor(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.author)));
			task.setStatu(cursor.getInt(cursor
					.getColumnIndex(DownloadTaskDBConstant.statu)));
			taskList.add(task);
		}
		cursor.close();
		return taskList;
	}

	/**
	 * 获取已下载完成的音乐列表
	 * 
	 * @return
	 */
	public List<MusicInfo> getLocalMusics() {
		// Builds MusicInfo objects only for rows in state 3. The stored name becomes ctitle and
		// the stored author becomes composer.
		db = helper.getWritableDatabase();
		List<MusicInfo> musics = new ArrayList<MusicInfo>();
		Cursor cursor = db.query(DownloadTaskDBConstant.DB_TABLENAME, null,
				DownloadTaskDBConstant.statu + "=?", new String[] { "3" }, null,
				null, null);
		while (cursor.moveToNext()) {
			MusicInfo music = new MusicInfo();
			music.setCtitle(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.name)));
			music.setLcode(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.lCode)));
			music.setComposer(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.author)));
			music.setItemCode(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.itemCode)));
			music.setLocalPath(cursor.getString(cursor
					.getColumnIndex(DownloadTaskDBConstant.localPath)));
			musics.add(music);
		}
		cursor.close();
		return musics;
	}

	/**
	 * 把状态为1的任务改为4，状态为2的任务改为6
	 */
	public void resetAllTasksStatu() {
		// Runs two updates in this order: rows at 1 become 4, then rows at 2 become 6. Since
		// neither 4 nor 6 equals 2, the second update cannot catch rows changed by the first, so a
		// task at 1 ends at 4, not 6.
		db = helper.getWritableDatabase();

		ContentValues values_ = new ContentValues();
		values_.put(DownloadTaskDBConstant.statu, 4);
		db.update(DownloadTaskDBConstant.DB_TABLENAME, values_,
				DownloadTaskDBConstant.statu + "=?", new String[] { "1" });

		ContentValues values = new ContentValues();
		values.put(DownloadTaskDBConstant.statu, 6);
		db.update(DownloadTaskDBConstant.DB_TABLENAME, values,
				DownloadTaskDBConstant.statu + "=?", new String[] { "2" });
	}

	/**
	 * 删除下载任务，已下载完成的同时删除本地文件
	 * 
	 * @param tasks
	 */
	public void deleteTasks(List<DownloadTask> tasks) {
		// Removes each task's row by _id. For a task whose in-memory statu is 3, it also deletes
		// the downloaded file; the check uses the task object's statu, not the value stored in the
		// table.
		db = helper.getWritableDatabase();
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			DownloadTask task = tasks.get(i);
			int statu = task.getStatu();
			if (statu == 3) {
				// The file name is the last url segment: a url ending in a/b/song.mp3 splits on
				// "/" with song.mp3 last, giving downloadFilePath + "/song.mp3".
				File file = new File(TelmeTixApplication.getInstance().downloadFilePath
						+ "/"
						+ task.getUrl().split("/")[task.getUrl().split("/").length - 1]);
				if (file.exists()) {
					file.delete();
				}
			}
			// Runs for every task, including unfinished ones and ones whose file was not found.
			db.delete(DownloadTaskDBConstant.DB_TABLENAME,
					DownloadTaskDBConstant._id + "=?",
					new String[] { task.getId() + "" });
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the helper's database; the next method call reopens it through
		// getWritableDatabase.
		db = helper.getWritableDatabase();
		db.close();
	}

	/**
	 * 获取下载任务数量
	 * 
	 * @return
	 */
	public int getDownloadTasksCount() {
		int size = 0;
		// Counts rows by stepping through a full-table cursor, so an empty table gives 0.
		db = helper.getReadableDatabase();
		Cursor cursor = db.query(DownloadTaskDBConstant.DB_TABLENAME, null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			size = size + 1;
		}
		cursor.close();
		return size;
	}
}

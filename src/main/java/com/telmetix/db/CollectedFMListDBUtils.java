/*
 * Keeps one process-wide instance over CollectedFMListDBHelper that stores collected FMInfo rows
 * in the CollectedFMList table. Inserts call checkFMCollected first, so a row is added only when
 * no row with the same fm_id exists. Reads return rows with the highest _id first. Each method
 * fetches the database with getWritableDatabase into the shared db field; after closeDB, the next
 * call gets a reopened database.
 */
package com.telmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmetix.data.FMInfo;
import com.milara.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CollectedFMListDBUtils {
	private SQLiteDatabase db;
	/**
	 * Static and built once from the first context passed; later contexts are ignored.
	 */
	private static CollectedFMListDBHelper helper;
	private static CollectedFMListDBUtils instance = null;

	private CollectedFMListDBUtils(Context context) {

		if (helper == null) {
			helper = new CollectedFMListDBHelper(context);
		}
	}

	/**
	 * The context from the first call is the one kept; later arguments have no effect.
	 */
	public static CollectedFMListDBUtils getInstance(Context context) {
		if (instance == null) {
			instance = new CollectedFMListDBUtils(context);
		}

		return instance;
	}

	/**
	 * 插入单条数据。
	 * 
	 * @param fMInfo
	 *        FM
	 */
	public void addFMInfo(FMInfo fMInfo) {

		Log.i(CollectedFMListDBUtils.class.getSimpleName(), "添加已收藏FM内容  name: " + fMInfo.getcName() + "; id : "+fMInfo.getId() );
		
		// true means a row with this fm_id already exists, and the insert is skipped.
		boolean flag = checkFMCollected(fMInfo.getId());

		if (!flag) {

			// 获取数据库对象
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("fm_id", fMInfo.getId());
			values.put("cname", fMInfo.getcName());
			values.put("ename", fMInfo.geteName());
			values.put("img_max", fMInfo.getImg_max());
			values.put("img_min", fMInfo.getImg_min());
			values.put("img_com", fMInfo.getImg_com());
			values.put("remark", fMInfo.getRemark());
			
			db.insert("CollectedFMList", null, values);
		}
	}

	/**
	 * 插入多条数据。
	 * 
	 * @param fMInfos
	 *        FM列表
	 */
	public void addFMList(List<FMInfo> fMInfos) {
		// Each entry is checked against the table right after earlier inserts in this loop, so an
		// fm_id repeated in the list is stored once; an empty list inserts nothing.
		db = helper.getWritableDatabase();
		
		for (int i = 0; i < fMInfos.size(); i++) {
			FMInfo fMInfo = fMInfos.get(i);
			boolean flag = checkFMCollected(fMInfo.getId());
			if (!flag) {
				Log.i(CollectedFMListDBUtils.class.getSimpleName(), "添加已收藏FM列表内容  name: " + fMInfo.getcName() + "; id : "+fMInfo.getId() );

				ContentValues values = new ContentValues();
				values.put("fm_id", fMInfo.getId());
				values.put("cname", fMInfo.getcName());
				values.put("ename", fMInfo.geteName());
				values.put("img_max", fMInfo.getImg_max());
				values.put("img_min", fMInfo.getImg_min());
				values.put("img_com", fMInfo.getImg_com());
				values.put("remark", fMInfo.getRemark());

				db.insert("CollectedFMList", null, values);
			}
		}
	}

	/**
	 * 删除已收藏FM
	 * @param fMInfo
	 */
	public synchronized void deleteFMInfo(FMInfo fMInfo) {

		Log.i(CollectedFMListDBUtils.class.getSimpleName(), "删除已收藏FM内容  id: " + fMInfo.getcName() );
		
		db = helper.getWritableDatabase();
		// Removes every row with this fm_id and logs the count, which is 0 when none matched.
		int result = db.delete("CollectedFMList", "fm_id=?", new String[] { fMInfo.getId() });
		Log.i(CollectedFMListDBUtils.class.getSimpleName(), "删除已收藏FM内容 : " + result);
	}

	/**
	 * 删除已收藏FM并返回删除的行数
	 * @param fMInfo
	 */
	public synchronized int checkDeleteSuccess(FMInfo fMInfo) {
		int result;
		db = helper.getWritableDatabase();
		result = db.delete("CollectedFMList", "fm_id=?", new String[] { fMInfo.getId() });
		return result;
	}

	/**
	 * 查询已收藏FM列表
	 * 
	 * @return
	 */
	public List<FMInfo> getCollectedFMList() {

		List<FMInfo> fmList = new ArrayList<FMInfo>();
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Ordered by _id descending, so rows inserted later, which get a larger _id, come
			// first.
			cursor = db.query("CollectedFMList", null, null, null, null, null, "_id desc");

			while (cursor.moveToNext()) {
				FMInfo fMInfo = new FMInfo();
				
				fMInfo.setcName(cursor.getString(cursor.getColumnIndex("cname")));
				fMInfo.seteName(cursor.getString(cursor.getColumnIndex("ename")));
				fMInfo.setId(cursor.getString(cursor.getColumnIndex("fm_id")));
				fMInfo.setImg_com(cursor.getString(cursor.getColumnIndex("img_com")));
				fMInfo.setImg_max(cursor.getString(cursor.getColumnIndex("img_max")));
				fMInfo.setImg_min(cursor.getString(cursor.getColumnIndex("img_min")));
				fMInfo.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				
				fmList.add(fMInfo);
				
				Log.i(CollectedFMListDBUtils.class.getSimpleName(), "查询已收藏FM内容  name: " + fMInfo.getcName() + "; id : "+fMInfo.getId() );
			}

			return fmList;
		} catch (Exception e) {
			// On a read error the rows read so far are returned; the cursor is closed here and set
			// to null so finally does not close it again.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return fmList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns true when at least one row has this fm_id; a failed query returns false.
	 */
	public boolean checkFMCollected(String fm_id) {
		boolean flag = false;

		db = helper.getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("CollectedFMList", null, "fm_id=?", new String[] { fm_id }, null, null, null);

			// With no cursor there is nothing to read, so the answer stays false.
			if (null == cursor) {
				return flag;
			}

			while (cursor.moveToNext()) {
				flag = true;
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

		return flag;
	}

	/**
	 * 删除已收藏数据库中的所有数据
	 */
	public void deleteAllCollectedFM() {
		db = helper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete("CollectedFMList", null, null);
	}

	/**
	 * 关闭数据库。
	 */
	public void closeDB() {
		// getWritableDatabase is called first so there is an open handle to close, even when db
		// was never set.
		db = helper.getWritableDatabase();
		db.close();
	}
}

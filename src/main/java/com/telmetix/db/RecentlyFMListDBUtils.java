/*
 * Records FM entries in the RecentlyFMList table with fm_id as the duplicate key, so addFMInfo and
 * addFMList insert only ids that checkFMCollected does not find. getCollectedFMList reads entries
 * back highest _id first and caps the result at nine, while getCount reports the full row count.
 * One lazily built instance shares a static helper, and each method reassigns the db field.
 */
package com.telmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmetix.data.FMInfo;
import com.telmetix.util.CustomLog;
import com.milara.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecentlyFMListDBUtils {

	private static RecentlyFMListDBUtils instance;
	private static RecentlyFMListDBHelper helper;
	private SQLiteDatabase db;

	private RecentlyFMListDBUtils(Context context) {
		if (helper == null) {
			helper = new RecentlyFMListDBHelper(context);
		}
	}

	public static RecentlyFMListDBUtils getInstance(Context context) {
		if (instance == null) {
			instance = new RecentlyFMListDBUtils(context);
		}
		return instance;
	}

	/**
	 * An id that is already stored is left untouched, so adding an FM again does not move it to
	 * the front of the _id ordering.
	 */
	public void addFMInfo(FMInfo fmInfo) {
		CustomLog.i("添加收藏FM内容：" + fmInfo.toString());
		boolean isCollected = checkFMCollected(fmInfo.getId());
		if (!isCollected) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("fm_id", fmInfo.getId());
			values.put("cname", fmInfo.getcName());
			values.put("ename", fmInfo.geteName());
			values.put("img_max", fmInfo.getImg_max());
			values.put("img_min", fmInfo.getImg_min());
			values.put("img_com", fmInfo.getImg_com());
			values.put("remark", fmInfo.getRemark());
			db.insert("RecentlyFMList", null, values);
		}
	}

	/**
	 * Checks each item separately after earlier items were inserted, so an id repeated within the
	 * list is stored once.
	 */
	public void addFMList(List<FMInfo> fmList) {
		db = helper.getWritableDatabase();
		for (int i = 0; i < fmList.size(); i++) {
			FMInfo fmInfo = fmList.get(i);
			boolean isCollected = checkFMCollected(fmInfo.getId());
			if (!isCollected) {
				Log.i("CollectedFMListDBUtils", "添加已收藏FM列表内容  name: "
						+ fmInfo.getcName() + "; id : " + fmInfo.getId());
				ContentValues values = new ContentValues();
				values.put("fm_id", fmInfo.getId());
				values.put("cname", fmInfo.getcName());
				values.put("ename", fmInfo.geteName());
				values.put("img_max", fmInfo.getImg_max());
				values.put("img_min", fmInfo.getImg_min());
				values.put("img_com", fmInfo.getImg_com());
				values.put("remark", fmInfo.getRemark());
				db.insert("RecentlyFMList", null, values);
			}
		}
	}

	/**
	 * Removes every row carrying this FM's id and logs the count that delete reports.
	 */
	public synchronized void deleteFMInfo(FMInfo fmInfo) {
		CustomLog.i("删除已收藏FM内容  id: " + fmInfo.getcName());
		db = helper.getWritableDatabase();
		int a = db.delete("RecentlyFMList", "fm_id=?",
				new String[] { fmInfo.getId() });
		Log.i("CollectedFMListDBUtils", "删除已收藏FM内容 : " + a);
	}

	/**
	 * Runs the same delete as deleteFMInfo and returns the number of rows removed, or 0 when the
	 * id was not stored; after deleteFMInfo it therefore returns 0.
	 */
	public synchronized int checkDeleteSuccess(FMInfo fmInfo) {
		int a;
		db = helper.getWritableDatabase();
		a = db.delete("RecentlyFMList", "fm_id=?",
				new String[] { fmInfo.getId() });
		return a;
	}

	public List<FMInfo> getCollectedFMList() {

		List<FMInfo> fmList = new ArrayList<FMInfo>();
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// "_id desc" puts the row with the highest _id first.
			cursor = db.query("RecentlyFMList", null, null, null, null, null,
					"_id desc");
			while (cursor.moveToNext()) {
				FMInfo fm = new FMInfo();

				fm.setcName(cursor.getString(cursor.getColumnIndex("cname")));
				fm.seteName(cursor.getString(cursor.getColumnIndex("ename")));
				fm.setId(cursor.getString(cursor.getColumnIndex("fm_id")));
				fm.setImg_com(cursor.getString(cursor.getColumnIndex("img_com")));
				fm.setImg_max(cursor.getString(cursor.getColumnIndex("img_max")));
				fm.setImg_min(cursor.getString(cursor.getColumnIndex("img_min")));
				fm.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

				// 最多返回9条
				if (fmList.size() >= 9) {
					// The size check comes before add, so the method returns on the tenth row with
					// nine entries; with 12 rows stored, the first nine in descending _id order
					// come back. The finally block still closes the cursor on this early return.
					return fmList;
				}
				fmList.add(fm);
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
		return fmList;
	}

	/**
	 * Counts all rows, without the cap of nine used by getCollectedFMList, through a local
	 * readable database rather than the shared field.
	 */
	public Long getCount() {
		Long size;
		SQLiteDatabase db = helper.getReadableDatabase();
		// 一个select语句,返回一个游标对象.里面只有一个字段,值就是记录的条数.
		Cursor cursor = db.rawQuery("select count(*)from RecentlyFMList", null);
		cursor.moveToFirst();
		// 取出游标中的第0列的数据
		size = cursor.getLong(0);
		cursor.close();
		return size;
	}

	/**
	 * 检查fm是否已被收藏
	 * 
	 * @param fmId
	 * @return
	 */
	public boolean checkFMCollected(String fmId) {
		// Returns false for an unknown id, or when the query throws before a row is read.
		boolean isExist = false;
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("RecentlyFMList", null, "fm_id=?",
					new String[] { fmId }, null, null, null);
			if (cursor == null) {
				return isExist;
			}
			while (cursor.moveToNext()) {
				isExist = true;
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
		return isExist;
	}

	/**
	 * Deletes every FM row while keeping the table.
	 */
	public void deleteAllCollectedFM() {
		db = helper.getWritableDatabase();
		db.delete("RecentlyFMList", null, null);
	}

	/**
	 * Closes the helper's database; later calls reopen it through getWritableDatabase.
	 */
	public void closeDB() {
		db = helper.getWritableDatabase();
		db.close();
	}

}

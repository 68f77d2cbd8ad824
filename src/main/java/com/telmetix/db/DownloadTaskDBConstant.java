/*
 * Names the DownloadTask.db file, its DownloadTask table, the schema version and every column, for
 * use by DownloadTaskOpenHelper and DownloadTaskDBUtils.
 */
package com.telmetix.db;

public class DownloadTaskDBConstant {

	public static final String DB_DBNAME = "DownloadTask.db";

	public static final String DB_TABLENAME = "DownloadTask";

	// 指定数据库的版本
	public static final int DB_VERSION = 1;

	public static final String _id = "_id";
	public static final String vCode = "vCode";
	public static final String lCode = "lCode";
	public static final String itemCode = "itemCode";
	public static final String name = "name";
	public static final String author = "author";
	public static final String url = "url";
	public static final String localPath = "localPath";
	/**
	 * Integer task state; DownloadTaskDBUtils reads 3 as finished.
	 */
	public static final String statu = "statu";
}

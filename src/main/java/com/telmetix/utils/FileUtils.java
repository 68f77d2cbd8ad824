package com.telmetix.utils;

import com.telmetix.TelmeTixApplication;

import java.io.File;

public class FileUtils {
	private static String tag = "FileUtils";
	private String sdcardPath = null;
	private static String folderPath = null;// 文件夹

	public FileUtils() {
		// Only the constructor sets folderPath, so that static field stays null until an instance
		// has been made.
		sdcardPath = TelmeTixApplication.getContext().getFilesDir().getAbsolutePath()
				+ "/";
		folderPath = sdcardPath + "kuke/";
	}

	/*** 在SD卡上创建目录 **/

	public static File createFolder(String dirName) {
		
		// Returns the File even when mkdirs fails, so callers must check exists().
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

}

/*
 * File helpers: create folders, save bitmaps as uniquely named JPEGs, and recursively size, format
 * or delete folder contents.
 */
package com.telmetix.utils;

import android.graphics.Bitmap;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
	private static String tag = "FileUtils";
	private String sdcardPath = null;
	private static String folderPath = null;// 文件夹

	public FileUtils() {
		sdcardPath = TelmeTixApplication.getContext().getFilesDir().getAbsolutePath()
				+ "/";
		// folderPath is static, so every construction resets it for the whole class, under the
		// app's internal files directory.
		folderPath = sdcardPath + "kuke/";
	}

	/*** 在SD卡上创建目录 **/

	public static File createFolder(String dirName) {
		
		File dir = new File(dirName);
		if (!dir.exists()) {
			// mkdirs creates missing parents too; its result is unchecked, so the returned File
			// may not exist.
			dir.mkdirs();
		}
		return dir;
	}

	/** 文件夹中的文件数（不含子文件夹），文件夹不存在时为0 */
	public static int countFile(String path) {
		int count = 0;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					count++;
				}
			}
		}
		return count;
	}

	private static int imgCount = 0;

	/**
	 * 把图片以JPEG存入IMG_FOLDER_PATH。文件名含编号、时间和本次调用的序号，每次调用都不同，
	 * 因为调用方传入的编号会重复。
	 */
	public static synchronized File saveImg(Bitmap bitmap, int number) {
		File folder = createFolder(GlobalContanst.IMG_FOLDER_PATH);
		// E.g. number 3 on the first call gives img_3_<millis>_0.jpg; imgCount is only bumped
		// under the class lock.
		File file = new File(folder, "img_" + number + "_" + System.currentTimeMillis() + "_"
				+ (imgCount++) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			// On failure the error is printed and the possibly empty file is still returned.
			e.printStackTrace();
		}
		return file;
	}

	/** 文件或文件夹（含子文件夹）的总字节数 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles is null for a plain file or missing path, ending the recursion.
			return file.isFile() ? file.length() : 0;
		}
		for (File child : files) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** 字节数格式化，如 0B、12.50KB、3.20MB、1.05GB */
	public static String getFormatSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Thresholds are powers of 1024: 1536 gives 1.50KB, 1023 gives 1023B.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / 1024.0 / 1024.0) + "MB";
		}
		return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}

	/** 删除文件夹中的所有内容；deleteThisPath为true时连同该文件夹一起删除 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				// Children are removed first because File.delete fails on a non-empty directory.
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

}

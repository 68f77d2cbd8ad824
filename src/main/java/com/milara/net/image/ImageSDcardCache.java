package com.milara.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 
 * 读取图片，如果 内存里面 没有，从 sd 卡 里面读取
 */
public class ImageSDcardCache {
	
	/**
	 * Limit in MB; a bigger cache is trimmed at startup.
	 */
	private final static int IMAGE_CACHE_SIZE = 1; //缓存大小超过此值则执行清理缓存
	/**
	 * Free space in MB below which the cache is trimmed.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	
	private static final String IMAGE_CACHE_DIR = "/sdcard/ImageCache";
	private boolean isHasEnoughSpace = true;
	private static final String TAG = ImageSDcardCache.class.getName();
	/**
	 * Suffix taken from the last saved url; every file in the cache directory counts toward the cache size.
	 */
	private static CharSequence IMAGE_CACHE_TAIL = ".cach"; //default cache file suffix;
	private static final long MB = 1024*1024;
	
	public ImageSDcardCache() {
		// Trims the cache once per instance and decides whether later saves are allowed.
		isHasEnoughSpace = removeCache(IMAGE_CACHE_DIR);
	}
	/**
	 * 从本地sdcard 加载图片
	 * @param url
	 * @return
	 */
	public Bitmap getImageFromFile(String url){
		String path = IMAGE_CACHE_DIR + "/" + convertUrlToFileName(url);
		File imageFile = new File(path);
		// A file that no longer decodes is deleted so it is not retried.
		if(imageFile != null && imageFile.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap == null){
				imageFile.delete();
			}else{
				// Touching the file marks it recently used, keeping it out of the next cleanup's
				// oldest group.
				updateFileModifyTime(imageFile);
				return bitmap;
			}
		}
		return null;
	}
	/**
	 * 
	 * 更新文件修改时间
	 * @param file  
	 * @return void
	 */
	private void updateFileModifyTime(File file){
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	/**
	 * 
	 * 保存bitmap到文件
	 * @param bitmap
	 * @param url  
	 * @return void
	 */
	public void saveBitmapToFile(Bitmap bitmap,String url){
		// Nothing is written when the startup check found no free space.
		if(bitmap == null || url == null || url.equals("") || !isHasEnoughSpace)
			return;
		if(url != null && !url.equals("")){
			if(url.contains(".")){
				// The shared suffix becomes the url's last dot-separated part, e.g. "a/b.png"
				// gives "png".
				IMAGE_CACHE_TAIL = url.split("\\.")[url.split("\\.").length - 1];
			}
		}
		String file = convertUrlToFileName(url);
		File dir = new File(IMAGE_CACHE_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		File imageFile = new File(IMAGE_CACHE_DIR+"/"+file);
		
		// An existing file is never overwritten; the first saved copy of a name is kept.
		if(!imageFile.exists()){
			try {
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * 将Url转换成文件
	 * @param url
	 * @return  String
	 */
	private String convertUrlToFileName(String url) {
		// The whole url, encoded, so urls ending in the same name keep their own files.
		return Uri.encode(url);
	}
	/**
	 * 
	 * 判断是否还有可用空间
	 * @param imageCacheDir
	 * @return  boolean
	 */
	private boolean removeCache(String imageCacheDir){
		boolean isHasEnoughSpace = true;
		if(imageCacheDir.equals("")){
			throw new RuntimeException();
		}else{
			File dir = new File(imageCacheDir);
			File[] files = dir.listFiles();
			// A missing or unreadable directory counts as having space.
			if(files == null){
				return true;
			}
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				return false;
			}
			int dirSize = 0;
			for(int i = 0; i < files.length ; i++)
			{
				if(files[i].isFile())
				{
					dirSize += files[i].length();
				}
			}
			if(dirSize > IMAGE_CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE * MB > sdCardFreeSpace()){
				// Removes about 40% of the files, rounded, e.g. 7 files gives 3.
				int removeFactor = (int) ((0.4 * files.length) + 0.5);
				// Oldest first, so the least recently used files are the ones removed.
				Arrays.sort(files, new FileLastModifySort());
				for(int i = 0; i < removeFactor; i++)
				{
					if(files[i].isFile()){
						files[i].delete();
					}
				}
			}
			// Saving is disabled only when free space is under one byte.
			if(sdCardFreeSpace() < 1)
				isHasEnoughSpace = false;
		}
		return isHasEnoughSpace;
	}
	/**
	 * 
	 * sd卡 剩余空间
	 * @return  long
	 */
	private long sdCardFreeSpace(){
		File externalCacheDir = Environment.getExternalStorageDirectory();
		String path = externalCacheDir.getPath();
		StatFs fs = new StatFs(path);
		long availableBlocks = fs.getAvailableBlocksLong();
		long totleSize = fs.getBlockSizeLong();
		
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes is
		// 4096000.
		return availableBlocks * totleSize;
	}
	
	/**
	 * 
	 * sd卡 总的空间
	 * @return  long
	 */
	private long sdCardTotalSpace(){
		File externalCacheDir = Environment.getExternalStorageDirectory();
		StatFs fs = new StatFs(externalCacheDir.getPath());
		long faileSize = fs.getBlockCountLong();
		long blockSize = fs.getBlockSizeLong();
		
		return faileSize * blockSize;
	}
	public class FileLastModifySort implements Comparator<File>{
		@Override
		public int compare(File file1, File file2) {
			// Orders files by ascending modification time.
			return file1.lastModified() > file2.lastModified() ? 1 : file1.lastModified() == file2.lastModified() ? 0 : -1;
		}
	}
}

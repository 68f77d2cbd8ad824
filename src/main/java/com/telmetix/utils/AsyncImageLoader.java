/*
 * Gets bitmaps for ImageViews from a disk cache in the external files folder, or else downloads
 * one in the background, saves it there as JPEG, sets it on the still-matching view and passes it
 * to an ImageCallback. loadImage first checks a static map of soft references, filled after
 * downloads together with the CACHE_ENTRIES URL list, which loadDrawable trims when full.
 * shareImagePath is set to the path of the image found or saved.
 */
package com.telmetix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.telmetix.TelmeTixApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 异步下载图片
 */
public class AsyncImageLoader {
	private static String tag = "AsyncImageLoader";
	/**
	 * Lock object only; guards the disk lookup and cache eviction.
	 */
	private static final byte[] LOCKED = new byte[0];
	private static final LinkedList<String> CACHE_ENTRIES = new LinkedList();
	/**
	 * When the list holds 5 URLs, the next loadDrawable evicts one first.
	 */
	private static int CACHE_SIZE = 5;
	public static File folder;
	private String currentURL;
	public static HashMap<String, SoftReference<Bitmap>> imageCache;
	private Context mContext;
	private int width;
	private int height;
	private ImageCallback netImgCallback;

	public AsyncImageLoader(
			HashMap<String, SoftReference<Bitmap>> imageCache, Context context) {
		// Static field set per instance: the last constructor's map is shared by every loader and
		// task.
		this.imageCache = imageCache;
		this.mContext = TelmeTixApplication.getContext();
	}

	/**
	 * 加载图片：本地已缓存则直接返回，否则在后台下载。
	 */
	public Bitmap loadDrawable(String imageUrl, ImageView imageView,
			int width, int height, ImageCallback netImgCallback) {
		try {
			// Cleared first; set again only when the cached file is found or a download saves one.
			TelmeTixApplication.getApplication().shareImagePath = null;
			// Each download task takes the callback of the call that started it.
			this.netImgCallback = netImgCallback;
			// 缓存满了?
			if (CACHE_ENTRIES.size() >= CACHE_SIZE) {
				destoryLast();
			}

			folder = FileUtils.createFolder(mContext.getExternalFilesDir(null)
					+ "/kuke/cache/");
			/* 目录不存在则创建 */
			if (!folder.exists()) {
				folder.mkdirs();
			}
			Bitmap bitmap = null;
			currentURL = imageUrl;
			String path = folder
					+ "/"
					+ Uri.encode(currentURL);
			// Every "gif" in the path becomes "jpg", the same name the download task writes its
			// JPEG data under.
			if (path.endsWith("gif")) {
				path = path.replaceAll("gif", "jpg");
			}
			File image = new File(path);
			synchronized (LOCKED) {
				// 如果图片存在则从本地加载
				if (image.exists() && image.isFile()) {
					bitmap = loadSDCardBitmap(image.getAbsolutePath()
							.toString());
					TelmeTixApplication.getApplication().shareImagePath = path;
				} else {
					if (imageUrl != null) {
						imageView.setTag(imageUrl);
						int netState = NetStateUtils.getNetState(mContext);
						// A network state of 0 skips the download and the view keeps its current
						// image.
						if (netState != 0) {
							new CanvasImageTask().execute(imageView);
						}
					}
				}
			}
			// null means not on disk; any image comes later through the view and callback.
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap loadDrawable(String imageUrl, ImageView imageView, ImageCallback netImgCallback) {
		return loadDrawable(imageUrl, imageView, 0, 0, netImgCallback);
	}

	/** 加载头像，与loadDrawable相同 */
	public Bitmap loadHeadImgBitmap(String imageUrl, ImageView imageView, ImageCallback netImgCallback) {
		return loadDrawable(imageUrl, imageView, 0, 0, netImgCallback);
	}

	/**
	 * 返回内存或本地缓存中的图片；没有时返回null，并在后台下载后显示到imageView。
	 * type（1 封面/头像，2 小图）不影响加载方式。
	 */
	public Bitmap loadImage(ImageView imageView, String imageUrl, int type) {
		// A cleared soft reference counts as a miss and falls through to disk and network.
		SoftReference<Bitmap> cached = imageCache.get(imageUrl);
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		return loadDrawable(imageUrl, imageView, 0, 0, null);
	}

	/** 清空内存缓存（本地文件保留） */
	public void clearBitmap() {
		synchronized (LOCKED) {
			imageCache.clear();
			CACHE_ENTRIES.clear();
		}
	}

	// 移除最早加入的缓存项
	private static void destoryLast() {
		synchronized (LOCKED) {
			try {
				// Entries are added with addFirst, so this is the least recently cached URL.
				String url = CACHE_ENTRIES.removeLast();
				if (url.length() > 0) {
					SoftReference<Bitmap> bm = imageCache.remove(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				destoryLast();
			}
		}
	}

	public Bitmap loadSDCardBitmap(String url) {

		BitmapFactory bitmapFactory = new BitmapFactory();
		Bitmap bitmap = bitmapFactory.decodeFile(url);
		return bitmap;
	}

	/**
	 * 
	 * 把Drawable转换成bitmap
	 * 
	 */

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
		int height = drawable.getIntrinsicHeight();
		// Transparent drawables need ARGB_8888 for alpha; opaque ones use RGB_565 at half the
		// memory per pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);// 取drawable的颜色格式
		Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 
	 * 把bitmap转换成Drawable
	 * 
	 */
	public static Drawable zoomBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = drawableToBitmap(drawable);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// E.g. 200x100 zoomed to w=100, h=100 gives factors 0.5 and 1.0, stretching it to a
		// square.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return new BitmapDrawable(newbmp);
	}

	// 剩余空间
	public long getSDCardFreeSize() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File pathFile = mContext.getExternalFilesDir(null);
			android.os.StatFs statfs = new android.os.StatFs(
					pathFile.getPath());
			// 获取SDCard上每个block的SIZE
			long nBlockSize = statfs.getBlockSize();
			// 获取可供程序使用的Block的数量
			long nAvailBlock = statfs.getAvailableBlocks();
			long nSDFreeSize = nAvailBlock * nBlockSize;
			return nSDFreeSize;
		} else {
			// A result of 0 makes the download task save only when the content length is unknown
			// (-1).
			return 0;
		}
	}

	/**
	 * Reads the outer folder when it runs; the file name comes from the view's URL tag.
	 */
	public class CanvasImageTask extends
			AsyncTask<ImageView, Void, Map<String, Bitmap>> {
		private ImageView gView = null;
		/**
		 * Tag at download start, compared afterwards to spot a view reused for another URL.
		 */
		private Object viewTag = null;
		private ImageCallback callback = netImgCallback;
		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		Bitmap bmp = null;

		@Override
		protected Map<String, Bitmap> doInBackground(final ImageView... views) {
			ImageView iconView = views[0];
			viewTag = iconView.getTag();
			String defaultUrl = "";
			if (iconView.getTag() != null) {
				try {
					String url = null;
					if (iconView.getTag().toString().contains("+")) {
						url = iconView.getTag().toString().split("\\+")[0];
						defaultUrl = iconView.getTag().toString().split("\\+")[1];
					} else {
						url = iconView.getTag().toString();
					}
					URL urll = new URL(url);
					String path = folder
							+ "/"
							+ Uri.encode(url);
					if (path.endsWith("gif")) {
						path = path.replaceAll("gif", "jpg");
					}
					HttpURLConnection urlConnection = (HttpURLConnection) urll
							.openConnection();
					// A 5 s connect or read timeout throws and is caught below, leaving the map
					// without a bitmap.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					urlConnection.setDoInput(true);
					urlConnection.connect();
					// 获取响应的输入流对象
					if (urlConnection.getResponseCode() == 200) {
						InputStream stream = urlConnection.getInputStream();
						// Decoded before the space check, so the bitmap is shown even when it is
						// not saved.
						Bitmap bm = BitmapFactory.decodeStream(stream);
						bmp = bm;
						int fileSize = urlConnection.getContentLength();// 根据响应获取文件大小
						Number number = fileSize;
						// getContentLength returns -1 when no length is sent, which always passes
						// this check.
						if (getSDCardFreeSize() > number.longValue()) {
							if (!folder.exists()) {
								folder.mkdir();
							}
							File cacheFile = new File(path);
							/**
							 * 如果图片不存在则创建,如果图片存在，只判断文件大小，如果大小一样则不再去重复下载
							 */
							if (!cacheFile.exists()
									|| cacheFile.length() != fileSize) {
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(cacheFile));
								// Saves a re-encoded JPEG at quality 100, not the downloaded
								// bytes.
								bm.compress(Bitmap.CompressFormat.JPEG, 100,
										bos);
								bos.flush();
								bos.close();
							}
							stream.close();
							urlConnection.disconnect();
							TelmeTixApplication.getApplication().shareImagePath = path;
						}
						map.put(url, bm);
					} else {
						// Only the default-key entry follows, holding a null bitmap.
						TelmeTixApplication.getApplication().shareImagePath = null;
					}
					map.put(defaultUrl, bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			gView = iconView;
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Bitmap> result) {
			Bitmap bitmap = null;
			String url = null;
			// Both entries hold the same bitmap; the key kept is whichever the HashMap yields
			// last, possibly the default key.
			if (result.size() != 0) {
				Set<String> set = result.keySet();
				if (set != null) {
					for (Iterator<String> it = set.iterator(); it.hasNext();) {
						url = it.next();
						bitmap = result.get(url);
					}
				}
			}
			if (bitmap != null) {
				// Skips the view if its tag changed meanwhile, e.g. a list row recycled for
				// another image.
				if (viewTag != null && viewTag.equals(gView.getTag())) {
					gView.setImageBitmap(bitmap);
				}
				SoftReference<Bitmap> softBm = new SoftReference<Bitmap>(bitmap);
				// 判断是否在需要缓存的图片中
				if (!imageCache.containsKey(url)) {
					imageCache.put(url, softBm);
					// 注册该url到已加载上表中
					if (CACHE_ENTRIES.contains(url)) {
						CACHE_ENTRIES.remove(CACHE_ENTRIES.indexOf(url));
						CACHE_ENTRIES.addFirst(url);
					} else {
						CACHE_ENTRIES.addFirst(url);
					}
				}
				gView = null;
				if (callback != null) {
					// Callbacks get null for the view and URL; only the drawable carries data.
					callback.imageLoaded(new BitmapDrawable(bitmap),
							null, null);
				}
			} else {
				if (callback != null) {
					// A null drawable reports a failed or skipped download.
					callback.imageLoaded(null, null, null);
				}
			}
		}

		public Bitmap getBitmap() {
			return bmp;
		}
	}

	/**
	 * 图片下载结束后要做的事情的回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}

}

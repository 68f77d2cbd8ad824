package com.telmetix.activity.postcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the SD card, scaled down for their use, and keeps them in a memory cache
 * shared by all loaders. Modes: 1 crop (short side at least 640 px), 2 preview (screen width),
 * 3 thumbnail (a fifth of the screen width).
 */
public class SDCardImageLoader {

	/**
	 * The limit is in bytes, an eighth of the heap limit, e.g. 8 MB of bitmaps when the heap limit
	 * is 64 MB.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Two threads shared by every loader. The same picture asked for twice before it is cached is
	 * decoded twice.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int screenW;
	private final int screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap);
	}

	/** Sets the picture on the view, but only while the view's tag is still this path. */
	public void loadImage(int mode, final String path, final ImageView imageView) {
		Bitmap bitmap = loadDrawable(mode, path, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				// The tag check keeps a late result from landing on a recycled view that now shows
				// another path.
				if (bitmap != null && path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null && path.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns the cached picture without calling back; otherwise returns null, decodes in the
	 * background and calls imageLoaded on the UI thread.
	 */
	public Bitmap loadDrawable(final int mode, final String path, final ImageCallback callback) {
		Bitmap bitmap = cache.get(key(mode, path));
		if (bitmap != null) {
			return bitmap;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadDrawable(mode, path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(loaded);
					}
				});
			}
		});
		return null;
	}

	/** Decodes (or takes from the cache) the picture at once; null if it cannot be read. */
	public Bitmap loadDrawable(int mode, String path) {
		Bitmap bitmap = cache.get(key(mode, path));
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For an unreadable file the bounds are not known, so the loop runs at most once, the
		// decode below gives null and nothing is cached.
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int target = targetSize(mode);
		int sample = 1;
		// Halves the picture while its short side stays at least the target. For example, a
		// 3000×4000 photo with thumbnail target 216 gets sample 8 and decodes at 375×500.
		while (target > 0 && shortSide / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			cache.put(key(mode, path), bitmap);
		}
		return bitmap;
	}

	private int targetSize(int mode) {
		switch (mode) {
		case 1:
			// Never below 640 px, even on small screens.
			return Math.max(640, Math.min(screenW, screenH));
		case 2:
			return screenW;
		default:
			return screenW / 5;
		}
	}

	private static String key(int mode, String path) {
		// The mode is part of the key, so one picture is cached separately at each size.
		return mode + ":" + path;
	}
}

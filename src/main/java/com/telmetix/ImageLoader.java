package com.telmetix;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmetix.utils.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The application's image loader type: loadImage, loadHeadImgBitmap, loadDrawable and clearBitmap
 * are all in AsyncImageLoader, so callers typed either way use the same loader.
 */
public class ImageLoader extends AsyncImageLoader {

	/**
	 * The cache is handed to the superclass. Its soft references let the system reclaim cached
	 * bitmaps under memory pressure.
	 */
	public ImageLoader(HashMap<String, SoftReference<Bitmap>> imageCache, Context context) {
		super(imageCache, context);
	}
}

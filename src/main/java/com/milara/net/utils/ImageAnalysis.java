/*
 * Decodes response bytes into a Bitmap with the configured pixel format, shrinking it to fit the
 * maximum width and height. A first pass reads only the bounds, a power-of-two sample size is
 * picked, and an exact scale follows. Example: 1000x500 with max 200x200 gives scale 0.2, sample
 * size 4, a decoded 250x125 bitmap, then 200x100.
 */
package com.milara.net.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 把网络返回的byte数组解析成Bitmap，按最大宽高缩小；最大宽高为0表示不限
 */
public class ImageAnalysis {

	private int maxWidth;
	private int maxHeight;
	private Bitmap.Config config;

	public ImageAnalysis(int maxWidth, int maxHeight, Bitmap.Config config) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.config = config;
	}

	/**
	 * @param data
	 *            图片数据
	 * @return Bitmap 数据为null或不能解码时返回null
	 */
	public Bitmap parseNetworkResponse(byte[] data) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		// With neither limit set, one full decode is done with no bounds pass.
		if (maxWidth <= 0 && maxHeight <= 0) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// Bounds that are not positive mean the bytes could not be decoded.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// 按比例缩小到不超过最大宽高
		float scale = 1;
		if (maxWidth > 0 && width > maxWidth) {
			scale = (float) maxWidth / width;
		}
		// Compared with the width-scaled height, so the tighter of the two limits wins.
		if (maxHeight > 0 && height * scale > maxHeight) {
			scale = (float) maxHeight / height;
		}
		int sampleSize = 1;
		// Doubles while the next doubling still leaves the decoded size at or above the target, so
		// sampling never goes below it.
		while (sampleSize * 2 * scale <= 1) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Math.max keeps each side at least 1 pixel after rounding.
		int targetWidth = Math.max(1, Math.round(width * scale));
		int targetHeight = Math.max(1, Math.round(height * scale));
		if (bitmap != null && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			// The sampled bitmap is recycled once the scaled copy replaces it.
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}

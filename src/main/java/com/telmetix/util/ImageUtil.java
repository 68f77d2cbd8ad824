/*
 * Bitmap helpers. getRoundedBitmap paints a centred circular crop with a coloured ring, and
 * zoomBitmap stretches an image to a given size. getResizedBitmap decodes in two passes: the first
 * reads only the bounds to pick a power-of-two sample size, and the second decodes, then crops and
 * scales. decode holds the source choice, so both passes read the same input.
 */
package com.telmetix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telmetix.utils.AsyncImageLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：圆形头像、缩放、转换
 */
public class ImageUtil {

	/** 圆形图片，外加一圈color颜色的描边；null返回null */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int color) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Ring width grows with the image but is at least 2 px; e.g. a 200 px side gives 5.
		float stroke = Math.max(2, size / 40f);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so the circle takes the centre square; e.g. 300x200 moves x by -50.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(stroke);
		strokePaint.setColor(color);
		// The radius is reduced by half the ring width so the stroke stays inside the bitmap.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke / 2f, strokePaint);
		return output;
	}

	/** 缩放到w x h */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Separate x and y factors do not keep the aspect ratio; e.g. 100x50 to 50x50 scales by
		// 0.5 and 1.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return drawable == null ? null : AsyncImageLoader.drawableToBitmap(drawable);
	}

	/**
	 * 从文件路径、字节数组或Uri（按此顺序取第一个非空的）读取图片，较长边缩到不超过maxSize；
	 * square为true时先裁成居中的正方形。读取失败返回null。
	 */
	public static Bitmap getResizedBitmap(String path, byte[] data, Context context, Uri uri,
			int maxSize, boolean square) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, data, context, uri, options);
		int sample = 1;
		// Doubles the sample while both sides would still reach maxSize after another halving;
		// e.g. 4000x3000 with maxSize 1000 stops at 2, since 3000/4 is below 1000.
		while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Second decode with the sample size; it returns null when no source is given or decoding
		// fails.
		Bitmap bitmap = decode(path, data, context, uri, options);
		if (bitmap == null) {
			return null;
		}
		if (square) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Crops the centred square of the shorter side before scaling.
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
		}
		// An exact scale brings the longer side down to maxSize, and images already small enough
		// are never enlarged; e.g. 2000x1500 at maxSize 1000 becomes 1000x750.
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			// Math.max keeps each side at least 1 px, as a very thin image could round to 0.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, byte[] data, Context context, Uri uri,
			BitmapFactory.Options options) {
		// path wins over data and data over uri; both passes take the same branch because they get
		// the same arguments.
		if (path != null) {
			return BitmapFactory.decodeFile(path, options);
		}
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		if (uri == null) {
			return null;
		}
		// A missing content uri throws FileNotFoundException, an IOException, so null is returned;
		// the stream is closed in finally.
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

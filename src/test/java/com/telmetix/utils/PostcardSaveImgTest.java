/*
 * Saves a red and a blue bitmap under the same number through FileUtils.saveImg, then checks that
 * both survive as separate .jpg files and that the first decodes at full width and still red.
 */
package com.telmetix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Crops saved with the same number don't overwrite each other. */
@RunWith(RobolectricTestRunner.class)
public class PostcardSaveImgTest {

	@Test
	public void saveImgNamesAreUniquePerCall() {
		Bitmap red = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		Bitmap blue = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xff0000ff);
		File a = FileUtils.saveImg(red, 1);
		File b = FileUtils.saveImg(blue, 1);
		assertTrue(!a.equals(b) && a.exists() && b.exists());
		assertTrue(a.getName().endsWith(".jpg"));
		assertEquals(640, BitmapFactory.decodeFile(a.getPath()).getWidth());
		// The red channel only has to exceed 0xc0 rather than equal 0xff, which leaves room for
		// lossy compression; the pixel's hex string is the failure message.
		assertTrue(Integer.toHexString(BitmapFactory.decodeFile(a.getPath()).getPixel(5, 5)),
				(BitmapFactory.decodeFile(a.getPath()).getPixel(5, 5) & 0xff0000) > 0xc00000);
	}
}

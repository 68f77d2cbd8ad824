/*
 * Checks two postcard-screen behaviours under an 800dp by 1280dp configuration. ScreenUtils must
 * report the screen size after its stored width and height are reset to zero. The photo wall,
 * seeded with one photo already ticked in selectedMap, must refuse a sixth pick and hand five
 * paths to ClipPictureActivity.
 */
package com.telmetix.activity.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.cat.ClipPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** The screen size before initScreen, and the photo wall's limit of five. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PostcardPhotoTest {

	@Test
	public void screenSizeIsKnownBeforeInitScreen() throws Exception {
		// Zeroing the static fields by reflection restores the state before initScreen, whatever
		// an earlier test left in them.
		for (String name : new String[] { "screenW", "screenH" }) {
			Field f = ScreenUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, 0);
		}
		// 800 follows from the w800dp qualifier; the height is checked only against a lower bound.
		assertEquals(800, ScreenUtils.getScreenW());
		assertTrue(ScreenUtils.getScreenH() > 1000);
	}

	@Test
	public void theWallTicksAtMostFivePhotos() throws Exception {
		TelmeTixApplication app = (TelmeTixApplication) RuntimeEnvironment.getApplication();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Six photos are one more than the wall's limit.
		for (int i = 0; i < 6; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// a photo picked before comes ticked
		String picked = new File(dir, "p5.png").getAbsolutePath();
		app.selectedMap.put(picked, true);
		PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class).setup().get();
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		// A fixed-size measure and layout creates the grid's child views that performItemClick is
		// handed below.
		grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 800, 1200);
		// The pre-ticked photo is skipped, so four clicks reach the limit of five and the fifth is
		// refused with the toast.
		for (int i = 0; i < 6; i++) {
			if (!picked.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("最多选择5张图片"));
		wall.findViewById(R.id.photo_wall_done).performClick();
		// Done passes the ticked paths to the clipping screen with code 100; the map's five
		// entries show the refused click left nothing behind.
		Intent clip = shadowOf(wall).getNextStartedActivity();
		assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
		assertEquals(100, clip.getIntExtra("code", -1));
		ArrayList<String> paths = clip.getStringArrayListExtra("paths");
		assertEquals(5, paths.size());
		assertTrue(paths.contains(picked));
		assertEquals(5, app.selectedMap.size());
	}
}

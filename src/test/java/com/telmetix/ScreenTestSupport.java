package com.telmetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the screen tests: the main looper's clock, waiting for background answers, and text views. */
public final class ScreenTestSupport {

	private ScreenTestSupport() {
	}

	/** Empties the application's collected lists and clears its flags: they outlive a test. */
	static void resetAppLists() {
		TelmeTixApplication.collectedMusicIdList.clear();
		TelmeTixApplication.collectedMusicList.clear();
		TelmeTixApplication.collectedMusicMenuIdList.clear();
		TelmeTixApplication.collectedMusicMenuList.clear();
		TelmeTixApplication.recommendList.clear();
		TelmeTixApplication.hasDeleteCollect = false;
		TelmeTixApplication.isGetMusicMenuSuccess = false;
		TelmeTixApplication.refreshMusicLibrary = false;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the main looper for 20 ms of its clock (frames, and the posts a frame's sync barrier holds back). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until the condition holds (background requests answer on it), at most 10 s. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			sleep();
			idle();
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}

package com.telmetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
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

	/** The installed app is signed "0a1b2c"; the file at apk reads as this app's package signed by signature. */
	public static void signApk(File apk, String signature) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c") };
		PackageInfo p = new PackageInfo();
		p.packageName = app.getPackageName();
		p.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), p);
	}
}

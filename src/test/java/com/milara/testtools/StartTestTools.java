package com.milara.testtools;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * The start command of the test-tools app (README): starts the replacement server, lets Robolectric create
 * KukeApplication from the app's own manifest, shows MainActivity, saves target/screens/testtools-MainActivity.png,
 * then taps the two "once" buttons and prints their toasts.
 * Not part of `mvn test`; run it with `mvn test -Dtest=StartTestTools`.
 */
@RunWith(TestToolsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTestTools {

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Advances the main looper 100 ms so posted layout work runs. A decor view left at width
		// or height 0 would make Bitmap.createBitmap throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("com.milara.testtools.MainActivity comes to the front");
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream fails when the folder is missing, so the folder is created first.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/testtools-MainActivity.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: target/screens/testtools-MainActivity.png");
		for (int id : new int[] { R.id.httpUrl_Once, R.id.httpClient_Once }) {
			// Cleared so the wait below stops on this button's toast, not the previous one's.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			// Up to 100 rounds: about 10 s of looper time and 2 s of real sleep for the request
			// thread. If no toast comes, null is printed.
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ShadowToast.getTextOfLatestToast());
		}
	}
}

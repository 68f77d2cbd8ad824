package com.telmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/**
 * The start command of the music app (README): starts the replacement server, lets Robolectric create the
 * Application from the app's own manifest, starts the launcher WelcomeActivity and lets the main looper run the
 * app's own timed steps, starting each activity the app asks for. Each screen (or dialog) that comes to the front is
 * printed and saved as a PNG under target/screens/. It runs twice: the first run, then a later run.
 * Not part of `mvn test`; run it with `mvn test -Dtest=StartMusicApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMusicApp {

	private int shot;

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		// Frames run on the looper's clock, so the app's endless animations advance only as time is idled.
		ShadowChoreographer.setPaused(true);
		run("first-run");
		run("later-run");
	}

	private void run(String label) throws Exception {
		Activity front = show(label, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		Dialog dialog = null;
		// Runs until nothing new has come to the front for 3 s (looper time, and real time for the network).
		long quietSince = System.currentTimeMillis();
		for (int t = 0; t < 3000 || System.currentTimeMillis() - quietSince < 3000; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				front = show(label, next);
				t = 0;
				quietSince = System.currentTimeMillis();
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != null && latest != dialog && latest.isShowing()) {
				dialog = latest;
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				System.out.println(label + ": dialog over " + front.getClass().getSimpleName());
				save(label + "-dialog", latest.getWindow().getDecorView());
				t = 0;
				quietSince = System.currentTimeMillis();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Activity show(String label, Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println(label + ": " + type.getName() + " comes to the front");
		save(label + "-" + type.getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	private void save(String name, View view) throws Exception {
		int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}
}

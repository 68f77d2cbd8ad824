/*
 * Drives the launch screens under Robolectric against ReplacementServer, whose shared JSON state
 * each test edits to choose what the splash's update check finds. Every test resets that state
 * first and starts the server again afterwards, because one test stops it. The update check
 * answers on the main looper from a background thread, so the polling helpers both advance the
 * looper's clock and sleep real time; that lets the 2 s splash delay and the network reply both
 * arrive. A flag in the "parameter" preferences decides whether the splash goes to the guide or to
 * the home screen.
 */
package com.telmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.ReplacementServer;

/** The splash screen's update check, the first-run choice and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The running test's Robolectric application; its shadow records the activities that get
	 * started.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Resetting the server's state here means update objects edited by one test start from
		// their defaults in the next.
		ReplacementServer.start().reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void restartServer() {
		// noNetworkOrNoServerGoesOnWithoutAnUpdate calls ReplacementServer.stop(); calling start()
		// after every test leaves a running server for the next one.
		ReplacementServer.start();
	}

	/**
	 * The update description kept in the server's state under that key. Tests add "number" or
	 * "forceupdate" to it before building the splash, and the change lasts until the next reset.
	 */
	private JsonObject update() {
		return ReplacementServer.get().state.getAsJsonObject("updates")
				.getAsJsonObject("static.update-host.example/android/appfm/androidupdate.txt");
	}

	/**
	 * Clears the first-run flag the splash reads, as a second launch would. commit() writes
	 * synchronously, so the value is in place before the activity is built.
	 */
	private void laterRun() {
		app.getSharedPreferences("parameter", Context.MODE_PRIVATE).edit().putBoolean("isOpenFirst", false).commit();
	}

	/** Idles the main looper (and waits for background threads) until an activity is started, or 10 s pass. */
	private Intent nextStarted() throws InterruptedException {
		// Each round advances the looper clock by 100 ms and sleeps 20 ms of real time. So 500
		// rounds give background threads about 10 s and move the clock 50 s, well past the splash
		// delay.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Polls the same way as nextStarted, but for the latest AlertDialog that is showing; null
	 * after 500 rounds means no dialog appeared.
	 */
	private AlertDialog updateDialog() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dismissed dialog can still be the latest one, so only a showing dialog counts.
			if (d != null && d.isShowing()) {
				return d;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void firstRunOpensTheGuideAndLaterRunsTheHomeScreen() throws Exception {
		// With fresh preferences this is the first run: the splash opens the guide, finishes
		// itself and stores isOpenFirst as false.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertFalse(app.getSharedPreferences("parameter", Context.MODE_PRIVATE).getBoolean("isOpenFirst", true));

		// The flag written by the first launch now sends the splash straight to the home screen.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theSplashWaitsTwoSecondsBeforeGoingOn() throws Exception {
		laterRun();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// 1900 ms of clock is just short of the 2 s delay, so nothing may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Left while its update check runs, the splash starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		welcome.pause().stop().destroy();
		// 50 rounds (5 s of clock, about 1 s real) give the update check time to answer after the
		// activity is gone.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionOffersAnUpdateWhoseCancelGoesOn() throws Exception {
		laterRun();
		// The check treats "V1.2.0" as newer than the installed version, so the dialog offers the
		// update.
		update().addProperty("number", "V1.2.0");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog dialog = updateDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.have_newversion), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Clicking the positive button declines the update, after which the splash goes on to the
		// home screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A forced update offers no cancel.
		update().addProperty("forceupdate", "1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog forced = updateDialog();
		// The second launch must show a new dialog, not return the first one again.
		assertTrue(forced != dialog);
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void theUpdateButtonDownloadsTheApkAndOpensTheInstaller() throws Exception {
		laterRun();
		update().addProperty("number", "1.0.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers file-system stats for the files directory (100000 blocks, 50000 free, 50000
		// available) so the download's space check has figures to read.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
		new File(app.getExternalFilesDir(null), "kukemusicfm").mkdirs();
		File apk = new File(app.getExternalFilesDir(null), "kukemusicfm/kukemusicfm.apk");
		// Deleting the file first lets the loop below take a non-zero length as the sign that the
		// download wrote it.
		apk.delete();
		// Another signer's APK is downloaded and not handed to the installer.
		ScreenTestSupport.signApk(apk, "ffee99");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The neutral button starts the download.
		updateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits at most 100 rounds for the file to gain content, then idles 500 ms more so the
		// signature comparison after the download has run.
		for (int i = 0; i < 100 && apk.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(apk.length() > 0);
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // its download spinner
		// This signature equals the one set on the installed package, so this time the installer
		// is opened.
		ScreenTestSupport.signApk(apk, "0a1b2c");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		updateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file through a file: URI of its absolute
		// path.
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
	}

	@Test
	public void noNetworkOrNoServerGoesOnWithoutAnUpdate() throws Exception {
		laterRun();
		// The version number makes no difference here: with no network, or no server, no dialog
		// may appear.
		update().addProperty("number", "9.9.9");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the splash skips the check. 2000 ms of clock, with no real-time
		// wait, is enough to reach the home screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(RecommendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Restores the network, so the second half tests a network that is up while the server is
		// down.
		shadowOf(cm).setActiveNetworkInfo(network);
		ReplacementServer.stop();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theGuideShowsThreePagesWithDotsAndLeavesPastTheLast() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_welcome);
		assertEquals(3, pager.getAdapter().getCount());
		// The current page's dot is the disabled one; on page 0 that is the first dot.
		assertFalse(guide.findViewById(R.id.iv_scollball1).isEnabled());

		guide.findViewById(R.id.iv_scollball3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The host draws no frames: end the page's scroll as the next frame would.
		pager.computeScroll();
		// Clicking the third dot moves to index 2, which disables that dot and enables the first
		// again.
		assertEquals(2, pager.getCurrentItem());
		assertFalse(guide.findViewById(R.id.iv_scollball3).isEnabled());
		assertTrue(guide.findViewById(R.id.iv_scollball1).isEnabled());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fake drag of -100 px from the last page moves past it, which starts the home screen
		// and finishes the guide.
		pager.beginFakeDrag();
		pager.fakeDragBy(-100);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(RecommendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}

package com.telmetix.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.data.User;
import com.telmetix.util.CommonUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** Shared helpers of OtherScreensTest: polling, the hub's tabs, sign-in, dialog text, process exit. */
public class OtherScreensSupport {

	/**
	 * Robolectric's own TabActivity shadow hands out a new plain TabHost; this one returns the hub's layout
	 * TabHost (the KKTabHost that MainActivity casts to).
	 */
	@Implements(TabActivity.class)
	public static class HubShadow extends ShadowActivityGroup {
		@RealObject
		TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return (TabHost) real.findViewById(android.R.id.tabhost);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper with short sleeps until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the hub and then the screen of its tab, from the intent the hub gave that tab. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(String tag) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		TabHost host = main.getTabHost();
		ShadowTabHost sh = (ShadowTabHost) org.robolectric.shadow.api.Shadow.extract(host);
		Intent intent = shadowOf(sh.getSpecByTag(tag)).getContentAsIntent();
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	/** Starts the activity the app last asked for (the intent as the app made it). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = shadowOf(TelmeTixApplication.getInstance()).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected a start of " + expected.getSimpleName() + " but got " + intent);
		}
		T a = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return a;
	}

	static Intent nextIntent() {
		return shadowOf(TelmeTixApplication.getInstance()).getNextStartedActivity();
	}

	/** Signs in as the FM user of stubs/data/fm.json, as the login screens store it. */
	static void signIn(String uid) throws Exception {
		String[][] users = { { "2001", "sso-2001-a7", "古典听众", "fm@example.com", "fmpass1" },
				{ "2002", "sso-2002-b3", "新用户", "empty@example.com", "fmpass2" } };
		for (String[] u : users) {
			if (u[0].equals(uid)) {
				User user = new User("{\"uid\":\"" + u[0] + "\",\"ssoid\":\"" + u[1] + "\",\"unickname\":\"" + u[2]
						+ "\",\"uphoto\":\"\"}");
				CommonUtils.saveUser(user, u[3], u[4]);
			}
		}
	}

	/** All texts of the latest dialog. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static String str(int id) {
		return TelmeTixApplication.getInstance().getString(id);
	}

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	static class ExitTrapped extends SecurityException {
		ExitTrapped() {
			super("process exit");
		}
	}

	/**
	 * Runs the action with System.exit trapped (a SecurityManager: Java 17 allows it; later JDKs need
	 * -Djava.security.manager=allow); true when the app asked to end the process.
	 */
	@SuppressWarnings("removal")
	static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitTrapped();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}
		});
		try {
			action.run();
			return false;
		} catch (ExitTrapped e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Drags a view vertically by dy pixels (down, moves, up). */
	static void drag(View v, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 10,
					200 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}
}

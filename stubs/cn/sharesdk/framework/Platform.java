// Stand-in for a ShareSDK sign-in platform: contacts nothing. showUser answers once, on the main
// thread after it returns: by default onError (nobody signed in). Only a test's own call to
// setNextUser or setNextCancel changes the next answer; it never invents a user.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private static PlatformDb nextUser;
	private static boolean nextCancel;

	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb(null, null, null);

	Platform(String name) {
		this.name = name;
	}

	/** Test hook: the next showUser succeeds with this identity. */
	public static void setNextUser(String userId, String userName, String userIcon) {
		nextUser = new PlatformDb(userId, userName, userIcon);
		nextCancel = false;
	}

	/** Test hook: the next showUser is cancelled. */
	public static void setNextCancel() {
		nextUser = null;
		nextCancel = true;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		final PlatformDb user = nextUser;
		final boolean cancel = nextCancel;
		nextUser = null;
		nextCancel = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (cancel) {
					l.onCancel(Platform.this, ACTION_USER_INFOR);
				} else if (user != null) {
					db = user;
					l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				} else {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + ": nobody signed in"));
				}
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}
}

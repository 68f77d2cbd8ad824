// Stand-in for the Weibo SDK sign-in: contacts nothing. authorize answers once, on the main
// thread after it returns: by default onWeiboException (nobody signed in). Only a test's own call
// to setNextUser or setNextCancel changes the next answer; it never invents a user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private static Bundle nextUser;
	private static boolean nextCancel;

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	/** Test hook: the next authorize succeeds with these values (expiresIn in seconds). */
	public static void setNextUser(String uid, String accessToken, String expiresIn, String refreshToken) {
		nextUser = new Bundle();
		nextUser.putString("uid", uid);
		nextUser.putString("access_token", accessToken);
		nextUser.putString("expires_in", expiresIn);
		nextUser.putString("refresh_token", refreshToken);
		nextCancel = false;
	}

	/** Test hook: the next authorize is cancelled. */
	public static void setNextCancel() {
		nextUser = null;
		nextCancel = true;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle user = nextUser;
		final boolean cancel = nextCancel;
		nextUser = null;
		nextCancel = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					listener.onCancel();
				} else if (user != null) {
					listener.onComplete(user);
				} else {
					listener.onWeiboException(new WeiboException("nobody signed in"));
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

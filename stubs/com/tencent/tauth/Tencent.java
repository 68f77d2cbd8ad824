// Stand-in for the QQ SDK: contacts nothing. login answers once, on the main thread after it
// returns: by default onError (nobody signed in). Only a test's own call to setNextUser or
// setNextCancel changes the next answer; it never invents a user. shareToQQ records the request
// in lastShareParams and answers onComplete(new JSONObject()).
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	/** The params of the last shareToQQ, for tests. */
	public static Bundle lastShareParams;

	private static JSONObject nextLogin;
	private static JSONObject nextUserInfo;
	private static boolean nextCancel;

	private QQToken token = new QQToken(null, null, null);

	/**
	 * Test hook: the next login succeeds. login is the answer handed to onComplete (openid,
	 * access_token, pay_token, pf, pfkey, expires_in); userInfo is what UserInfo.getUserInfo then
	 * answers (nickname, gender, province, figureurl_qq_1, figureurl_qq_2).
	 */
	public static void setNextUser(JSONObject login, JSONObject userInfo) {
		nextLogin = login;
		nextUserInfo = userInfo;
		nextCancel = false;
	}

	/** Test hook: the next login is cancelled. */
	public static void setNextCancel() {
		nextLogin = null;
		nextUserInfo = null;
		nextCancel = true;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.accessToken != null;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject login = nextLogin;
		final JSONObject userInfo = nextUserInfo;
		final boolean cancel = nextCancel;
		nextLogin = null;
		nextUserInfo = null;
		nextCancel = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					listener.onCancel();
				} else if (login != null) {
					token = new QQToken(login.optString("openid"), login.optString("access_token"), userInfo);
					listener.onComplete(login);
				} else {
					listener.onError(new UiError(-1, "nobody signed in"));
				}
			}
		});
	}

	public void logout(Context context) {
		token = new QQToken(null, null, null);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastShareParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}

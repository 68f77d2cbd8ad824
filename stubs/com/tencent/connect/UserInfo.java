// Stand-in for the QQ SDK user-info request: contacts nothing. Answers on the main thread after
// getUserInfo returns: the user info of the signed-in token, or onError when nobody signed in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null && token.userInfo != null) {
					listener.onComplete(token.userInfo);
				} else {
					listener.onError(new UiError(-1, "nobody signed in"));
				}
			}
		});
	}
}

// Stand-in for the Weibo SDK access token, read from the values SsoHandler hands to onComplete
// (uid, access_token, expires_in in seconds, refresh_token).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private String refreshToken;
	private long expiresTime;

	/**
	 * Only the Bundle form is here; the SDK also parses a token from a JSON string and has setters
	 * for each field.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid");
		t.token = values.getString("access_token");
		t.refreshToken = values.getString("refresh_token");
		String expiresIn = values.getString("expires_in");
		try {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			t.expiresTime = 0;
		}
		return t;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}

// Stand-in for the Weibo users API (users/show): contacts nothing. show answers on the main
// thread with the profile a test registered for that uid (setProfile), or onWeiboException when
// there is none or the token is not valid.
package com.telmetix.business;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private static final Map<Long, JSONObject> profiles = new HashMap<Long, JSONObject>();

	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Test hook: the profile answered for uid (id, screen_name, name, location, description,
	 * profile_image_url, gender, avatar_large, avatar_hd, lang); null removes it.
	 */
	public static synchronized void setProfile(long uid, JSONObject profile) {
		if (profile == null) {
			profiles.remove(uid);
		} else {
			profiles.put(uid, profile);
		}
	}

	public void show(long uid, final RequestListener listener) {
		final JSONObject profile;
		synchronized (UsersAPI.class) {
			profile = profiles.get(uid);
		}
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid && profile != null) {
					listener.onComplete(profile.toString());
				} else {
					listener.onWeiboException(new WeiboException("no such user"));
				}
			}
		});
	}
}

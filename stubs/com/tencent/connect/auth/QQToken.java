// Stand-in for the QQ SDK token: the identity a test gave the Tencent stand-in, with the user
// info that com.tencent.connect.UserInfo answers; all null while nobody is signed in.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
	public final String openId;
	public final String accessToken;
	public final JSONObject userInfo;

	public QQToken(String openId, String accessToken, JSONObject userInfo) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.userInfo = userInfo;
	}
}

/*
 * Holds the user's profile, read once from a JSON string; there are no setters, so a changed
 * profile needs a new object.
 */
package com.telmetix.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile.
 */
public class UserInfo {

	private String headImg;
	private String nickName;
	private String sex;
	private String birthday;
	private String province;
	private String city;
	private String email;

	public UserInfo(String json) throws JSONException {
		// Invalid JSON throws JSONException. Absent keys become empty strings through optString,
		// so no getter returns null.
		JSONObject obj = new JSONObject(json);
		headImg = obj.optString("headImg");
		nickName = obj.optString("nickName");
		sex = obj.optString("sex");
		birthday = obj.optString("birthday");
		province = obj.optString("province");
		city = obj.optString("city");
		email = obj.optString("email");
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}
}

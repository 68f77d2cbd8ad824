/*
 * Holds the logged-in user's ids, nickname, photo, sex, active flag, organisation, registration
 * date and status. One constructor leaves every field null for the setters to fill, and the other
 * fills every field from a JSON string. All fields are strings, even the ones that look like flags
 * or dates.
 */
package com.telmetix.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the login reply gives it.
 */
public class User {

	private String uid;
	private String ssoid;
	private String unickname;
	private String uphoto;
	private String usex;
	private String isactive;
	private String org_id;
	private String reg_date;
	private String user_status;

	/**
	 * Fields stay null until set, unlike the JSON constructor, which gives empty strings for
	 * missing keys.
	 */
	public User() {
	}

	/**
	 * Reads the login reply; a wrong user name or password gives an empty uid.
	 */
	public User(String json) throws JSONException {
		// Malformed JSON throws JSONException here, before any field is set. A missing key does
		// not throw, because optString returns an empty string for it.
		JSONObject obj = new JSONObject(json);
		uid = obj.optString("uid");
		ssoid = obj.optString("ssoid");
		unickname = obj.optString("unickname");
		uphoto = obj.optString("uphoto");
		usex = obj.optString("usex");
		isactive = obj.optString("isactive");
		org_id = obj.optString("org_id");
		reg_date = obj.optString("reg_date");
		user_status = obj.optString("user_status");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getUphoto() {
		return uphoto;
	}

	public void setUphoto(String uphoto) {
		this.uphoto = uphoto;
	}

	public String getUsex() {
		return usex;
	}

	public void setUsex(String usex) {
		this.usex = usex;
	}

	public String getIsactive() {
		return isactive;
	}

	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}
}

/*
 * Holds one of the user's lists with its id, name, owner and text timestamps, and is Serializable
 * so it can be passed as a whole.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * One of the user's music lists; trackNum is the number of tracks in it.
 */
public class MusicTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String userId;
	private String createTime;
	private String lastTime;
	/**
	 * trackNum is a string, so showing it needs no parse, but arithmetic needs Integer.parseInt,
	 * which throws on null or non-numeric text.
	 */
	private String trackNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getTrackNum() {
		return trackNum;
	}

	public void setTrackNum(String trackNum) {
		this.trackNum = trackNum;
	}
}

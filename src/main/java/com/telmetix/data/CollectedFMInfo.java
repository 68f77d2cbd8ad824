/*
 * Holds one entry of the user's FM collection: the entry's own id, the owning user, and the FM it
 * points to, with that FM's name and description stored alongside. Every field is a plain string
 * with no checks.
 */
package com.telmetix.data;

/**
 * One collected FM as the collection list returns it.
 */
public class CollectedFMInfo {

	private String id;
	private String userId;
	private String fmId;
	private String fmName;
	private String fmDesc;
	/**
	 * createTime and lastTime are plain text; nothing here parses or compares them.
	 */
	private String createTime;
	private String lastTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFmId() {
		return fmId;
	}

	public void setFmId(String fmId) {
		this.fmId = fmId;
	}

	public String getFmName() {
		return fmName;
	}

	public void setFmName(String fmName) {
		this.fmName = fmName;
	}

	public String getFmDesc() {
		return fmDesc;
	}

	public void setFmDesc(String fmDesc) {
		this.fmDesc = fmDesc;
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
}

/*
 * Holds one pushed notification: product and user ids, name, description, code, content and
 * several time fields, all kept as strings. Being Serializable lets it be passed as one object.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * A pushed notification; curTime is the epoch milliseconds the server sent it.
 */
public class NotificationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String productId;
	private String name;
	private String desc;
	/**
	 * The code is kept as text; nothing here checks its value.
	 */
	private String code;
	/**
	 * pushTime, createTime and lastTime are stored as received text. curTime, though it holds
	 * milliseconds, also needs Long.parseLong before any arithmetic, and that throws on null or
	 * non-numeric text.
	 */
	private String pushTime;
	private String userId;
	private String content;
	private String createTime;
	private String lastTime;
	private String curTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getCurTime() {
		return curTime;
	}

	public void setCurTime(String curTime) {
		this.curTime = curTime;
	}
}

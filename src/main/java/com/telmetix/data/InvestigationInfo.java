/*
 * Groups one questionnaire's text, its owning user and product ids, its text timestamps and its
 * answer options, each an InvestigationResult. All fields are set and read through plain accessors
 * with no checks.
 */
package com.telmetix.data;

import java.util.List;

/**
 * An investigation (questionnaire); multiple is true when several answers may be chosen.
 */
public class InvestigationInfo {

	private String id;
	private String content;
	private String lastTime;
	private String userId;
	private String createTime;
	private String title;
	private String productId;
	/**
	 * Defaults to false, meaning single choice, until it is set.
	 */
	private boolean multiple;
	/**
	 * Stays null until setResultList is called, so readers must handle null; the list is stored by
	 * reference, not copied.
	 */
	private List<InvestigationResult> resultList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public List<InvestigationResult> getResultList() {
		return resultList;
	}

	public void setResultList(List<InvestigationResult> resultList) {
		this.resultList = resultList;
	}
}

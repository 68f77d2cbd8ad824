/*
 * Holds one answer option of a questionnaire, tied back to it through investId, with its answer
 * text, opIndex and number kept as strings exactly as received.
 */
package com.telmetix.data;

/**
 * One answer option of an investigation.
 */
public class InvestigationResult {

	private String id;
	/**
	 * number and opIndex are strings, so any numeric use needs a parse, which fails on empty or
	 * non-numeric text.
	 */
	private String number;
	private String investId;
	private String lastTime;
	private String userId;
	private String createTime;
	private String answer;
	private String opIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getInvestId() {
		return investId;
	}

	public void setInvestId(String investId) {
		this.investId = investId;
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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getOpIndex() {
		return opIndex;
	}

	public void setOpIndex(String opIndex) {
		this.opIndex = opIndex;
	}
}

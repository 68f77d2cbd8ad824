/*
 * Holds the server's reply to an answer upload: the returned data, a message, a code with its
 * description, and a flag, all plain fields filled through setters.
 */
package com.telmetix.data;

/**
 * Reply to an uploaded investigation answer; flag is true when it was stored.
 */
public class UploadInvestResult {

	private String data;
	private String msg;
	private String code;
	private String codeDesc;
	/**
	 * Defaults to false, so a reply whose flag was never set reads as not stored.
	 */
	private boolean flag;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}

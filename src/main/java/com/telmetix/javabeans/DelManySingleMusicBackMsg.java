/*
 * Plain holder of the reply's code string and boolean flag; flag reads false until set.
 */
package com.telmetix.javabeans;

/**
 * 批量删除收藏单曲的返回信息
 */
public class DelManySingleMusicBackMsg {

	private String code;
	private boolean flag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}

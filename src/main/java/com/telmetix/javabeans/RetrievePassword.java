package com.telmetix.javabeans;

/**
 * Reply of the find-password request.
 */
public class RetrievePassword {

	private boolean flag;
	private String msg;

	/**
	 * There are no setters; flag is false unless the reply filled it.
	 */
	public boolean isFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}
}

package com.telmetix.callback;

/**
 * 
 * @Title: SingleCallBack.java
 */
public interface SingleCallBack {
	/**
	 * 
	 * @MethodName: sendMessage
	 * @Description: 删除单个就返回个1，删除全部，就返回个2
	 * @param i
	 */
	void sendMessage(int i);
}

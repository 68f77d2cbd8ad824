package com.telmetix.callback;

/**
 * 
 * @Title: RecommendCallBack.java
 * @Package com.telmetix.callback
 */
public interface RecommendCallBack {
	/**
	 * 
	 * @MethodName: sendMessage
	 * @param position
	 */
	void sendMessage(int position);
}

package com.telmetix.callback;

/**
 * 
 * @Title: MenuCallBack.java
 * @Package com.telmetix.callback
 */
public interface MenuCallBack {
	/**
	 * 
	 * @MethodName: sendMessage
	 * @Description: 返回点击内容的position
	 * @param position
	 */
	void sendMessage(int position);
}

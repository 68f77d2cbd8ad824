package com.telmetix.callback;

/**
 * 
 * @Title: RCallBack.java
 * @Package com.telmetix.callback
 * @Description: 与恢复卡片有关的
 */
public interface RCallBack {
	/**
	 * position identifies the card that the callback refers to.
	 */
	void sendMessage(int position);
}

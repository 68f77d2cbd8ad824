package com.telmetix.callback;

/**
 * 
 * @Title: MCallBack.java
 * @Package com.telmetix.callback
 * @Description: 专门的MainActivity中广播接受事件的回调。
 */
public interface MCallBack {
	/**
	 * indpos is the only value passed back to MainActivity's receiving code.
	 */
	void sendMessage(int indpos);
}

package com.telmetix.callback;

/**
 * @Title: DownCallBack.java
 * @Package com.telmetix.callback
 * @Description: 下载界面删除之类的回调
 */
public interface DownCallBack {
	/**
	 * isDel tells the receiver whether the change was a deletion.
	 */
	void sendMessage(boolean isDel);
}

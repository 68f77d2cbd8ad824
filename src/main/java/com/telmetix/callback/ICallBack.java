package com.telmetix.callback;

/**
 * 
 * @Title: ICallBack.java
 * @Package com.telmetix.callback
 * @Description: 音乐库点击相应图片的回调
 */
public interface ICallBack {
	/**
	 * 
	 * @MethodName: sendMessage
	 * @param position
	 */
	void sendMessage(int position);
}

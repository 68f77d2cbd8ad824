package com.telmetix.callback;

/**
 * @Title: DownSingCallBack.java
 * @Description: 点击下载管理的某项的回调
 */
public interface DownSingCallBack {
	/**
	 * 
	 * @MethodName: sendMessage
	 * @Description: 返回点击的条目，进行下一步的信息处理
	 * @param position
	 *            点击的位置
	 */
	void sendMessage(int position);
}

package com.milara.http;

public interface KukeHttpConnectionListener {

	/**
	 * 连接状态切发生变化的通知
	 *
	 * @param inConnect true 进入连接状态,false 断开连接
	 */
	public void onHttpConnecting(boolean inConnect);
}

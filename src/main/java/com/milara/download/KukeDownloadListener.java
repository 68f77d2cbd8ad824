/*
 * Callbacks for a download's lifecycle. KukeDownloadHUrlAsync calls only onPrepare, onSuccessed,
 * onError and onCancel.
 */
package com.milara.download;

public interface KukeDownloadListener {

	/**
	 * 准备网络请求 
	 */
	public void onPrepare();

	/**
	 * 正在下载中
	 */
	public void onLoading();

	/**
	 * 下载完成
	 */
	public void onSuccessed();

	/**
	 * 下载失败
	 */
	public void onError();

	/**
	 * 下载被取消
	 */
	public void onCancel();

	/**
	 * 下载被暂停
	 */
	public void onPause();
	
	/**
	 * 被重新恢复下载
	 */
	public void onRestart();

}

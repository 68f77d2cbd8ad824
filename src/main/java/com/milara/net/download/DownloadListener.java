/*
 * Callbacks for download lifecycle events: prepare, loading, success, error, cancel, pause,
 * restart.
 */
package com.milara.net.download;

public interface DownloadListener {
	
	public void onPrepare();
	
	public void onLoading();
	
	public void onSuccessed();
	
	public void onError();
	
	public void onCancel();
	
	public void onPause();
	
	public void onRestart();
	
}

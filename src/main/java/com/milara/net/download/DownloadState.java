/*
 * Integer download state codes 0 to 6: waiting, loading, succeeded, error, cancelled, paused,
 * restart.
 */
package com.milara.net.download;

public interface DownloadState {
	
	public int DOWNLOADING_WAITTING = 0;
	public int DOWNLOADING_LOADING = 1;
	public int DOWNLOADING_SUCCESSED = 2;
	public int DOWNLOADING_ERROE = 3;
	public int DOWNLOADING_CANCELLED = 4;
	public int DOWNLOADING_PAUSED = 5;
	public int DOWNLOADING_RESTART = 6;
	
}

/*
 * Callbacks from the engine. If onStart returns false, play does nothing, and onProgress receives
 * whole seconds once a second while playing.
 */
package com.telmetix.mediaplayer;

public interface PlayerEngListener{
	
	public static String KK_ACCOUNTEXPIRED="accountexpired";
	
	public static String KK_CHECKERROR="checkerror";
	
	public static String KK_NETERROR="neterror";
	
	public static String KK_PLAYERROR="playerror";

	/**
	 * 播放器状态重置时调用
	 */
	public void onStop();

	/**
	 * 播放器暂停时调用
	 */
	public void onPause();
	
	/**
	 * 播放器播放时调用
	 * @return
	 */
	public boolean onStart();

	/**
	 * 播放进度监听
	 * @param currentSeconds
	 * @param totalSeconds
	 */
	public void onProgress(int currentSeconds, int totalSeconds);

	/**
	 * 缓冲中
	 * @param percent
	 */
	public void onBuffering(int percent);
	
	/**
	 * 播放错误
	 */
	public void onError(String error);

	/**
	 * Called by build with the selected track, also when a local file is missing.
	 */
	public void onChanged(KKTrack track);
}

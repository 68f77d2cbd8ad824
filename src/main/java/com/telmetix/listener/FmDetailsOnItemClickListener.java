package com.telmetix.listener;

import com.telmetix.data.MusicInfo;

/**
 * 电台详细界面监听类
 */
public interface FmDetailsOnItemClickListener{

	/**
	 * item点击事件
	 * @param position
	 */
	void onItemPlayClick(int position);

	/**
	 * item上的收藏点击事件
	 * @param info
	 */
	void onItemCollectClick(MusicInfo info);
}

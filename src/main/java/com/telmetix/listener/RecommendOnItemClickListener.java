package com.telmetix.listener;

import com.telmetix.data.FMInfo;

/**
 * 首页最新发布电台监听
 */
public interface RecommendOnItemClickListener{

	/**
	 * item点击事件
	 * @param info
	 */
	void onListViewItemClick(FMInfo info);

	/**
	 * item上的播放按钮点击事件
	 * @param info
	 */
	void onListViewItemPlayClick(FMInfo info);
}

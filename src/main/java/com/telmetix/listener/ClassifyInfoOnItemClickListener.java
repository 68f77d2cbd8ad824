package com.telmetix.listener;

import com.telmetix.data.FMInfo;

/**
 * Two separate callbacks let the host tell a tap on the row apart from a tap on its play button.
 */
public interface ClassifyInfoOnItemClickListener{

	/**
	 * item点击事件
	 * @param info
	 */
	void onClassifyItemClick(FMInfo info);

	/**
	 * item上的播放按钮点击事件
	 * @param info
	 */
	void onClassifyItemPlayClick(FMInfo info);
}

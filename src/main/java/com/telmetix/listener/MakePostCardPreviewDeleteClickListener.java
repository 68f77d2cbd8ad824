/*
 * Two callbacks, preview and delete, each given the picture's art URL.
 */
package com.telmetix.listener;

public interface MakePostCardPreviewDeleteClickListener{

	/**点预览点击事件*/
	void onPreviewClick(String artUrl);

	/**点删除点击事件*/
	void onDeletePreviewClick(String artUrl);
}

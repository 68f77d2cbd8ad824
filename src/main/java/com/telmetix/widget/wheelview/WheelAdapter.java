package com.telmetix.widget.wheelview;

/**
 * Wheel adapter interface.
 * 
 */
public interface WheelAdapter {
	/**
	 * 获取条目数量
	 * 
	 * @return
	 */
	public int getItemsCount();

	/**
	 * get wheel adapter item by index
	 * 
	 * @param index
	 *            item index
	 * @return wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * 获取最大字符串长度
	 * 
	 * @return
	 */
	public int getMaximumLength();
}

/*
 * Supplies five fixed postcard transition modes. Each row pairs an icon from modes with the label
 * at the same index in modeNames and is drawn by a PostCardModeAdapterView. A recycled view is
 * reused only when it is of that type.
 */
package com.telmetix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.R;
import com.telmetix.adapter.view.PostCardModeAdapterView;

public class PostCardModeAdapter extends BaseAdapter {

	/**
	 * The activity given to this instance's constructor.
	 */
	private Activity activity;
	/**
	 * This runs parallel to modeNames, and getCount uses this array's length, so both arrays must
	 * hold the same number of entries.
	 */
	private int[] modes = { R.drawable.icon_fade, R.drawable.icon_louvers, R.drawable.icon_carousel,
			R.drawable.icon_seven, R.drawable.book, };

	private String modeNames[] = { "淡出", "百叶窗", "旋转木马", "切片", "翻书" };

	public PostCardModeAdapter(Activity mContext) {
		activity = mContext;
	}

	@Override
	public int getCount() {
		return modes == null ? 0 : modes.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer, not the label.
		return modes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostCardModeAdapterView mPostCardModeAdapterView;
		if (convertView != null && convertView instanceof PostCardModeAdapterView) {
			mPostCardModeAdapterView = (PostCardModeAdapterView) convertView;
		} else {
			mPostCardModeAdapterView = new PostCardModeAdapterView(activity);
		}
		mPostCardModeAdapterView.setDatas(modes[position],modeNames[position]);
		return mPostCardModeAdapterView;
	}

}

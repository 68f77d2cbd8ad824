/*
 * Vertical LinearLayout that switches between showing its first child and showing a given
 * ListView.
 */
package com.telmetix.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 播放界面的两页：第0个子控件是封面和大标题，第1个子控件是播放控制。
 * up(ListView) 收起封面页并显示歌单列表，down(ListView) 隐藏列表并恢复封面页。
 */
public class MultiViewGroup extends LinearLayout {

	public MultiViewGroup(Context context) {
		super(context);
		// Both constructors force vertical stacking, overriding any orientation set in XML.
		setOrientation(VERTICAL);
	}

	public MultiViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void up(ListView listView) {
		// Needs at least one child; with none, getChildAt(0) returns null and this throws. GONE
		// also frees the child's space for the list.
		getChildAt(0).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	public void down(ListView listView) {
		listView.setVisibility(View.GONE);
		getChildAt(0).setVisibility(View.VISIBLE);
	}
}

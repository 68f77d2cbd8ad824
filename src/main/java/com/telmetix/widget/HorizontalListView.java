package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal list of the album maker's recommended lists: the same view as
 * HorizontalNewListView under the name its layout and activity use.
 */
public class HorizontalListView extends HorizontalNewListView {

	/**
	 * This class adds no behaviour of its own; all list behaviour is in HorizontalNewListView.
	 */
	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

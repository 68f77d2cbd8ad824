package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telmetix.mywidget.MyCircleImageView;

/**
 * The other version's name for the image view that shows its image cropped to a circle.
 */
public class CircularImageView extends MyCircleImageView {

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three constructors pass straight through, so the view can be built from code, from XML,
	 * or from XML with a style.
	 */
	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

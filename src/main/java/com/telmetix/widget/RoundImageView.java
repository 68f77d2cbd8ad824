package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telmetix.mywidget.MyCircleImageView;

/**
 * The other version's name for the image view that shows its image cropped to a circle.
 */
public class RoundImageView extends MyCircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructors only, passing through for code, XML and styled XML.
	 */
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

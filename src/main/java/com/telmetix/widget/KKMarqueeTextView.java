package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telmetix.mywidget.MarqueeTextView;

/**
 * The FM screens' name for the single-line title that scrolls without needing the focus.
 */
public class KKMarqueeTextView extends MarqueeTextView {

	public KKMarqueeTextView(Context context) {
		super(context);
	}

	public KKMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructors only; all scrolling behaviour comes from MarqueeTextView.
	 */
	public KKMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

package com.telmetix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView that scrolls its text endlessly, without needing the focus.
 */
public class KKMarqueeTextView extends TextView {

	public KKMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public KKMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KKMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

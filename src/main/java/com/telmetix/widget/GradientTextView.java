/*
 * Gives a TextView gradient-coloured glyphs by putting a shader on its own Paint. Each of the
 * three constructors calls init after super, and init reads two colours from resources and
 * installs a vertical LinearGradient.
 */
package com.telmetix.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telmetix.R;

/**
 * TextView whose text is drawn with a top-to-bottom blue gradient (blue_color_start to
 * blue_color_end), the blue twin of GradientRedTextView.
 */
public class GradientTextView extends TextView {
	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradientTextView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		Paint mPaint = getPaint();
		// 首先是对象的创建
		// 创建一个Shader对象，指定一系列的关键点和对应的颜色值，创建出来的渐变效果是关键点之间进行平均渐变的
		int mTextStart = getResources().getColor(R.color.blue_color_start);
		int mTextEnd = getResources().getColor(R.color.blue_color_end);
		// The gradient runs from y 0 down to the text size read here, after super has applied any
		// text size from XML. CLAMP keeps the end colour past that height, and the shader is set
		// only in init.
		LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, mPaint.getTextSize(), mTextStart, mTextEnd,
				Shader.TileMode.CLAMP);
		// 然后就只需要把Shader对象设置到Paint中即可
		mPaint.setShader(mLinearGradient);
	}
	
}

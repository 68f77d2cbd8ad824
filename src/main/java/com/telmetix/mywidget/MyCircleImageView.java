/*
 * Clips the normal ImageView drawing to a centred circle on every draw.
 */
package com.telmetix.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to the largest centred circle.
 */
public class MyCircleImageView extends ImageView {

	/**
	 * Reused across draws so that onDraw allocates nothing.
	 */
	private Path path = new Path();

	public MyCircleImageView(Context context) {
		super(context);
	}

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw because the view size can change; e.g. 200x100 gives centre (100,
		// 50) and radius 50.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring removes the clip, so later drawing on this canvas is not cut to the circle.
		canvas.restore();
	}
}

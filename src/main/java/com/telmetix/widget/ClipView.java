package com.telmetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Crop frame laid over the photo: a square of 640 px (at most the view width), centred in the
 * space between the custom top bar and the bottom strip, with the area around it shaded.
 */
public class ClipView extends View {

	/**
	 * The side is in pixels, not dp, so the frame's size on screen changes with screen density.
	 */
	private static final int CLIP_SIZE = 640;
	/**
	 * The setters do not request a new layout, so both heights must be set before layout to move
	 * the square.
	 */
	private int customTopBarHeight = 0;
	private int customBottomHeight = 0;
	private int clipLeftMargin, clipTopMargin, clipWidth, clipHeight;
	private OnDrawListenerComplete listenerComplete;
	private Paint shadePaint = new Paint();
	private Paint borderPaint = new Paint();

	public ClipView(Context context) {
		super(context);
		// The 0xaa alpha lets the photo show through the shade, dimmed.
		shadePaint.setColor(0xaa000000);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		// In a view narrower than 640 px the square takes the full width, and clipLeftMargin
		// becomes 0.
		clipWidth = Math.min(CLIP_SIZE, width);
		clipHeight = clipWidth;
		clipLeftMargin = (width - clipWidth) / 2;
		// For example, height 1000, top bar 100, bottom strip 200 and square 640 give 100 + (1000
		// - 100 - 200 - 640) / 2 = 130.
		clipTopMargin = customTopBarHeight + (height - customTopBarHeight - customBottomHeight - clipHeight) / 2;
		if (listenerComplete != null) {
			// This fires on every layout pass, not just the first, so the listener may be called
			// many times.
			listenerComplete.onDrawCompelete();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int areaBottom = getHeight() - customBottomHeight;
		int right = clipLeftMargin + clipWidth;
		int bottom = clipTopMargin + clipHeight;
		// only the photo area between the top bar and the bottom strip is shaded
		canvas.drawRect(0, customTopBarHeight, width, clipTopMargin, shadePaint);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, shadePaint);
		canvas.drawRect(right, clipTopMargin, width, bottom, shadePaint);
		canvas.drawRect(0, bottom, width, areaBottom, shadePaint);
		canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, borderPaint);
	}

	public int getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	public void setCustomTopBarHeight(int customTopBarHeight) {
		this.customTopBarHeight = customTopBarHeight;
	}

	public void setCustomBottomHeight(int customBottomHeight) {
		this.customBottomHeight = customBottomHeight;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
		this.listenerComplete = listener;
	}

	public void removeOnDrawCompleteListener() {
		this.listenerComplete = null;
	}

	/** Called once the clip square has been placed, after the first layout. */
	public interface OnDrawListenerComplete {
		void onDrawCompelete();
	}
}

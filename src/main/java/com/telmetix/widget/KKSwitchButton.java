/*
 * Keeps one boolean, which onDraw renders as a rounded track with a white knob at one end. The
 * constructors make the view its own click listener, so View's click handling drives onClick.
 */
package com.telmetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener; setChecked only sets the state.
 */
public class KKSwitchButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public KKSwitchButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public KKSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public KKSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener receives the state after the flip.
		setChecked(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50 by 28 dp, which is 100 by 56 px at density 2. resolveSize keeps
		// it when the spec is unspecified, takes an exact size, and caps it at an AT_MOST size.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of half the height gives the track semicircular ends. The knob sits r in from
		// the chosen end with radius r - 2, so at height 56 it is 26 px and a 2 px rim of track
		// shows around it.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.parseColor("#0060ff") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}
}

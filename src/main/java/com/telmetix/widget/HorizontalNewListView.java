/*
 * Lays an adapter's items out in one row starting at the left padding, and scrolls the row with
 * scrollTo as the finger drags. The DataSetObserver marks the data changed and asks for a layout.
 * onLayout then drops all children, builds one view per adapter position, measures each and places
 * them side by side, and records the total width that clamp uses to bound the scroll.
 * onInterceptTouchEvent and onTouchEvent share downX, lastX and dragging. A move past the touch
 * slop becomes a drag, and an up without a drag is hit-tested against the children to call
 * performItemClick.
 */
package com.telmetix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right that scrolls horizontally by dragging. Every item view is
 * built when the data changes; a tap on an item that does not handle it itself goes to the
 * OnItemClickListener.
 */
public class HorizontalNewListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Starts true so that the first layout builds the children even without a change notification.
	 */
	private boolean dataChanged = true;
	/**
	 * Padded width of all items from the last layout. It is 0 before that, which makes clamp
	 * return 0.
	 */
	private int contentWidth;
	private float downX, lastX;
	private boolean dragging;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set is handled like a change, so the children are rebuilt on the
			// next layout.
			onChanged();
		}
	};

	public HorizontalNewListView(Context context) {
		this(context, null);
	}

	public HorizontalNewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer lay out this view. onChanged
		// runs even for the same adapter, which forces a rebuild after the scroll is reset to the
		// start.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// With no children yet, position 0 is inflated only to be measured and is never added.
			// Example: an 80 px item with padding 8 and 8 gives 96; under AT_MOST 60 the height
			// becomes 60.
			View child = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, null, this);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	private void measureItem(View child, int heightSpec) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Only positive sizes become EXACTLY. WRAP_CONTENT and MATCH_PARENT are negative, so the
		// width is unspecified and the height keeps the caller's spec.
		int widthSpec = p != null && p.width > 0
				? MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (p != null && p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (dataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView builds every item afresh. The child index then equals the
				// adapter position, which onTouchEvent relies on.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams p = child.getLayoutParams();
				if (p == null) {
					p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds the child without asking for another layout during this
				// pass.
				addViewInLayout(child, -1, p, true);
			}
			dataChanged = false;
		}
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			// Children are top-aligned and packed side by side. With padding 10 on each side and
			// three items 100 px wide, x ends at 310 and contentWidth is 320.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// Clamps again so that a list that has shrunk does not stay scrolled past its end.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int scrollX) {
		// Example: contentWidth 320 and width 200 give a max of 120, so 150 clamps to 120 and -5
		// clamps to 0.
		int max = Math.max(0, contentWidth - getWidth());
		return Math.max(0, Math.min(scrollX, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken only once it passes the slop, so children still receive taps.
			// lastX is reset here so the scroll starts without a jump.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			// Returning true on down keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// A finger moving left raises scrollX. For example, lastX 200 and x 180 scroll the
				// row 20 px to the right.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adding scrollX moves the touch into content coordinates. y needs no change
				// because scrollY stays 0.
				int x = (int) ev.getX() + getScrollX();
				int y = (int) ev.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

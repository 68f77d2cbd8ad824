// Replacement for the outside multi-column list's base: a vertical scroll view that reports
// touch-scroll state and the visible item range to an OnScrollListener.
package com.telmetix.widget.waterFallWidget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extends ScrollView here; the library's base is an AdapterView modelled on AbsListView.
 */
public abstract class PLA_AbsListView extends ScrollView {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		/**
		 * No fling state: the library, like AbsListView, also reports SCROLL_STATE_FLING after a
		 * throw, while this stub goes from touch scroll straight to idle on lift.
		 */
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener mOnScrollListener;

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The item views in list order: data items, then footers. */
	protected abstract List<View> getItemViews();

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		reportScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnScrollListener != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
		return super.onTouchEvent(ev);
	}

	protected void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		List<View> items = getItemViews();
		int first = -1;
		int visible = 0;
		for (int i = 0; i < items.size(); i++) {
			View v = items.get(i);
			int top = 0;
			for (View p = v; p != null && p != this; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				top += p.getTop();
			}
			if (top + v.getHeight() > getScrollY() && top < getScrollY() + getHeight()) {
				if (first < 0) {
					first = i;
				}
				visible++;
			}
		}
		mOnScrollListener.onScroll(this, Math.max(first, 0), visible, items.size());
	}
}

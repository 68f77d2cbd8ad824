// Replacement for the outside wheel widget: a vertical column showing five items with the
// current one in the middle. A vertical drag moves the current item (one per item height, the
// rest rounded on release) and fires onScrollingStarted / onScrollingFinished.
package com.telmetix.widget.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final int touchSlop;
	private WheelViewAdapter adapter;
	private int currentItem;
	private float startY;
	private float lastY;
	private float offset;
	private boolean scrolling;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		rebuild();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void rebuild() {
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View item = i >= 0 && i < count() ? adapter.getItem(i, null, this) : adapter.getEmptyItem(null, this);
			if (item == null) {
				continue;
			}
			if (i < 0 || i >= count()) {
				item.setVisibility(View.INVISIBLE);
			}
			addView(item);
		}
	}

	private float itemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		return 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float h = itemHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = lastY = ev.getY();
			offset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(ev.getY() - startY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				offset += ev.getY() - lastY;
				lastY = ev.getY();
				moveBy(h);
				scrollTo(0, (int) -offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				offset += ev.getY() - lastY;
				moveBy(h);
				if (offset > h / 2 && currentItem > 0) {
					currentItem--;
				} else if (offset < -h / 2 && currentItem < count() - 1) {
					currentItem++;
				}
				offset = 0;
				scrollTo(0, 0);
				rebuild();
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** Turns whole item heights of the drag offset into item changes (dragging down goes back). */
	private void moveBy(float h) {
		boolean changed = false;
		while (offset >= h && currentItem > 0) {
			currentItem--;
			offset -= h;
			changed = true;
		}
		while (offset <= -h && currentItem < count() - 1) {
			currentItem++;
			offset += h;
			changed = true;
		}
		offset = Math.max(-h, Math.min(h, offset));
		if (changed) {
			rebuild();
		}
	}
}

// Replacement for the pull-to-refresh library: a vertical container around a scrolling view. A
// drag down while the view is at its top fires onPullDownToRefresh; in Mode.BOTH a drag up at
// its end fires onPullUpToRefresh. The matching label then shows until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes here; the library's Mode also offers DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private float mStartY;
	private int mPulling; // 1 down from the start, -1 up from the end, 0 none
	private boolean mRefreshing;

	/**
	 * The attributes reach only createRefreshableView; the library also reads its mode and look
	 * from them, while this stub always starts in PULL_FROM_START.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (48 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows the start (top) or end (bottom) label with this text; null hides it. */
	protected abstract void showLabel(boolean start, String text);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showLabel(true, null);
		showLabel(false, null);
	}

	private boolean startPull(float y) {
		if (mPulling == 0 && !mRefreshing) {
			float dy = y - mStartY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mPulling = 1;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPulling = -1;
			}
			if (mPulling != 0 && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mPulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY());
		default:
			return mPulling != 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startPull(ev.getY())) {
				boolean far = Math.abs(ev.getY() - mStartY) >= mPullDistance;
				if (mPulling > 0) {
					// Only the label text changes during a drag; the library moves the content
					// with the finger and shows its loading header or footer.
					showLabel(true, far ? "松开刷新" : "下拉刷新");
				} else {
					showLabel(false, far ? "松开加载" : "上拉加载更多");
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulling = mPulling;
			mPulling = 0;
			if (pulling == 0) {
				return true;
			}
			boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(ev.getY() - mStartY) >= mPullDistance;
			if (!far) {
				showLabel(pulling > 0, null);
				return true;
			}
			mRefreshing = true;
			showLabel(pulling > 0, pulling > 0 ? "正在刷新..." : "正在加载...");
			if (mListener != null) {
				if (pulling > 0) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}

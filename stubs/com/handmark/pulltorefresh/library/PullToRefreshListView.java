// Replacement for the pull-to-refresh list: a ListView whose header (so data row 0 is list
// position 1) and footer hold the pull labels, hidden until a pull.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView mHeaderLabel;
	private TextView mFooterLabel;

	/**
	 * Only this constructor exists here; the library also builds the view from a Context alone or
	 * with a Mode.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		mHeaderLabel = newLabel(context);
		mFooterLabel = newLabel(context);
		list.addHeaderView(wrap(context, mHeaderLabel), null, false);
		list.addFooterView(wrap(context, mFooterLabel), null, false);
		return list;
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		return label;
	}

	private static View wrap(Context context, TextView label) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		int i = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		if (i < 0) {
			return false;
		}
		return i >= list.getChildCount() || list.getChildAt(i).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int i = list.getCount() - 1 - list.getFooterViewsCount() - list.getFirstVisiblePosition();
		if (i >= list.getChildCount()) {
			return false;
		}
		return i < 0 || list.getChildAt(i).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void showLabel(boolean start, String text) {
		TextView label = start ? mHeaderLabel : mFooterLabel;
		label.setText(text);
		// A label here is plain text that appears or goes; the library's loading layout also shows
		// an arrow image and a spinner while refreshing.
		label.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}

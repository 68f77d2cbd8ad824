/*
 * A multi-column list with a footer inflated from R.layout.loading. The footer shows either a
 * "load more" text or a waiting text with a progress bar. Clicking "load more" switches the footer
 * to the waiting state and calls the DataLoading callback. close switches it back once loading
 * ends. dismissFooterView and addFooterViewLayout remove and re-add the same footer layout and
 * track this in showFlag. The widget is also its own scroll listener and records the last visible
 * position.
 */
package com.telmetix.widget.waterFallWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmetix.R;

public class WaterFallWidget  extends MultiColumnListView
		implements View.OnClickListener, PLA_AbsListView.OnScrollListener {

	private DataLoading mDataLoading;
	private LinearLayout mProgressLoadLayout;
	
	private TextView load_more;
	private TextView loading_wait_text;
	private ProgressBar progressBar;
	private int lastVisibleIndex;
	private boolean showFlag = true;

	public WaterFallWidget(Context context) {
		super(context);
		initView(context);
	}
	
	public WaterFallWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public WaterFallWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Every constructor runs this, so the footer is attached and the widget registers itself as
	 * its scroll listener.
	 */
	private void initView(Context context){
		mProgressLoadLayout = (LinearLayout) View.inflate(
				context, R.layout.loading, null);
		load_more = (TextView) mProgressLoadLayout.findViewById(R.id.load_more);
		load_more.setOnClickListener(this);
		progressBar = (ProgressBar) mProgressLoadLayout.findViewById(R.id.load_progress);
		loading_wait_text = (TextView) mProgressLoadLayout.findViewById(R.id.loading_wait_text);
		addFooterView(mProgressLoadLayout);
		setOnScrollListener(this);
	}
	
	public interface DataLoading {
        public void loading();
    }
	
	public void setDataLoading(DataLoading dataLoading) {
        this.mDataLoading = dataLoading;
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more:
			// The footer enters its waiting state before the callback runs. Without a DataLoading
			// set, it stays waiting until close is called.
			load_more.setVisibility(View.GONE);
			loading_wait_text.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			if (null != mDataLoading)
				mDataLoading.loading();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(PLA_AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
		// For example, if the first visible item is 5 and 4 items are visible, the last visible
		// index is 5 + 4 - 1 = 8.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void close() {
		// This only reverts the footer when it is in the waiting state, that is, when "load more"
		// is hidden.
		if(load_more.getVisibility() == View.GONE){
			load_more.setVisibility(View.VISIBLE);
			loading_wait_text.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void dismissFooterView() {
		// The layout object is kept, so addFooterViewLayout can attach it again later.
		if (mProgressLoadLayout != null){
			WaterFallWidget.this.removeFooterView(mProgressLoadLayout);
			showFlag = false;
		}
	}

	public void addFooterViewLayout() {
		// The footer is added only when no footer is attached, so repeated calls do not stack
		// copies. postInvalidate queues a redraw and may be called off the UI thread.
		if (getFooterViewsCount() <= 0) {
			WaterFallWidget.this.addFooterView(mProgressLoadLayout);
			showFlag = true;
			WaterFallWidget.this.postInvalidate();
		}
	}

	public void setFooterMessage(int messageId ) {
		// messageId is a string resource id, as TextView.setText(int) expects.
		loading_wait_text.setText(messageId);
		WaterFallWidget.this.postInvalidate();
	}
}

// Replacement for the outside multi-column (waterfall) list: adapter items go into two columns,
// each into the shorter one, with footer views below both columns.
package com.telmetix.widget.waterFallWidget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class MultiColumnListView extends PLA_AbsListView {
	private LinearLayout[] mColumns;
	private LinearLayout mFooters;
	private final List<View> mItems = new ArrayList<View>();
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context) {
		super(context);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Always two columns here; the library reads the column count from its layout attributes.
		mColumns = new LinearLayout[2];
		for (int i = 0; i < mColumns.length; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mFooters = new LinearLayout(context);
		mFooters.setOrientation(LinearLayout.VERTICAL);
		content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(mFooters, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	private void fill() {
		mItems.clear();
		int[] heights = new int[mColumns.length];
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int c = heights[1] < heights[0] ? 1 : 0;
			// Every item view is built at once, with no view to reuse; the library, like ListView,
			// builds only the visible rows and recycles them.
			View item = mAdapter.getView(i, null, mColumns[c]);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += item.getMeasuredHeight();
			mColumns[c].addView(item);
			mItems.add(item);
		}
		reportScroll();
	}

	@Override
	protected List<View> getItemViews() {
		List<View> all = new ArrayList<View>(mItems);
		for (int i = 0; i < mFooters.getChildCount(); i++) {
			all.add(mFooters.getChildAt(i));
		}
		return all;
	}

	/**
	 * Only footers exist in this stub; the library also accepts header views above the columns.
	 */
	public void addFooterView(View v) {
		mFooters.addView(v);
	}

	public boolean removeFooterView(View v) {
		if (v.getParent() != mFooters) {
			return false;
		}
		mFooters.removeView(v);
		return true;
	}

	public int getFooterViewsCount() {
		return mFooters.getChildCount();
	}
}

// Replacement for the outside swipe-menu list: a ListView with a "完成" (done) footer, 50 dp
// high; tapping it hides the list and then calls the onCompleteClickListener.
package com.telmetix.widget.swipeMenuListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface onCompleteClickListener {
		void onComplete();
	}

	private onCompleteClickListener mCompleteListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView done = new TextView(context);
		done.setText("完成");
		done.setGravity(Gravity.CENTER);
		done.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density)));
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if (mCompleteListener != null) {
					mCompleteListener.onComplete();
				}
			}
		});
		addFooterView(done, null, false);
	}

	public void setOnCompleteListener(onCompleteClickListener listener) {
		mCompleteListener = listener;
	}
}

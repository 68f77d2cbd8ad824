/*
 * Lays out a two-row SwipeMenuListView and taps its done footer, expecting exactly one onComplete
 * call and the list hidden.
 */
package com.telmetix.widget.swipeMenuListView;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The "done" footer of SwipeMenuListView calls onComplete and hides the list. */
@RunWith(RobolectricTestRunner.class)
public class PostcardSwipeMenuTest {

	@Test
	public void doneCallsOnComplete() {
		SwipeMenuListView list = new SwipeMenuListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		final int[] done = new int[1];
		list.setOnCompleteListener(() -> done[0]++);
		// Measure and layout must come before getChildAt, because a ListView creates no child
		// views until it is laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The last child is taken to be the footer, which holds only while both rows and the
		// footer fit inside the 800 px height.
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(1, done[0]);
		assertEquals(View.GONE, list.getVisibility());
	}
}

/*
 * Drives WaterFallWidget's load-more footer and checks each step. A tap calls the data-loading
 * callback once and swaps the button for a waiting text. close() brings the button back and hides
 * the progress. The footer can then be removed and added back.
 */
package com.telmetix.widget.waterFallWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telmetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WaterFallWidget's "load more" footer. */
@RunWith(RobolectricTestRunner.class)
public class PostcardWaterFallTest {

	@Test
	public void theFooterLoadsOnceAndComesBackOnce() {
		WaterFallWidget w = new WaterFallWidget(RuntimeEnvironment.getApplication());
		assertEquals(1, w.getFooterViewsCount());
		final int[] loads = new int[1];
		w.setDataLoading(() -> loads[0]++);
		View more = w.findViewById(R.id.load_more);
		more.performClick();
		assertEquals(1, loads[0]);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.loading_wait_text).getVisibility());
		w.close();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.load_progress).getVisibility());

		w.dismissFooterView();
		assertEquals(0, w.getFooterViewsCount());
		// Adding twice must still leave one footer, and the same load_more view, so the footer is
		// reused rather than built again.
		w.addFooterViewLayout();
		w.addFooterViewLayout();
		assertEquals(1, w.getFooterViewsCount());
		assertTrue(w.findViewById(R.id.load_more) == more);
	}
}

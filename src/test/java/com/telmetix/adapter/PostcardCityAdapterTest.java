/*
 * Checks that CityAdapter's count, item text and row view all come from the list it was given,
 * here three city names.
 */
package com.telmetix.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** CityAdapter names its rows, as AccountCenterActivity reads them back. */
@RunWith(RobolectricTestRunner.class)
public class PostcardCityAdapterTest {

	@Test
	public void itemTextIsTheRowsName() {
		CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("北京", "上海", "广州"));
		assertEquals(3, adapter.getItemsCount());
		assertEquals("上海", adapter.getItemText(1).toString());
		// Index 2 is asked for with no view to reuse and a bare FrameLayout as parent; its
		// textView must show the third name.
		TextView row = (TextView) adapter.getItem(2, null, new FrameLayout(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.textView);
		assertEquals("广州", row.getText().toString());
	}
}

/*
 * Feeds a wheel picker from a list of strings: getItemsCount and getItemText read the list
 * directly, and getItem lets the base class create or reuse the row view and then writes the
 * string at that index into its textView.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.widget.wheelview.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel adapter of the region picker: one province or district name per row.
 */
public class CityAdapter extends AbstractWheelTextAdapter {
	private List<String> list;

	public CityAdapter(Context context, List<String> list) {
		super(context, R.layout.wheel_view_layout, 0);
		// The list is kept by reference, not copied, so later changes to it appear on the next
		// redraw, and an index past its end throws.
		this.list = list;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView text = (TextView) view.findViewById(R.id.textView);
		text.setText(list.get(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return list.get(index);
	}
}

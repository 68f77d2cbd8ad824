/*
 * Shows a list of FMInfo entries as fixed-height rows that display only each entry's name, with no
 * edit state. getView inflates a row once, keeps its TextView in a ViewHolder stored as the row's
 * tag, and init rebinds the name for the row's position. setData only swaps the list reference and
 * does not call notifyDataSetChanged, so the caller must do that.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.FMInfo;
import com.telmetix.util.AndroidUtils;

import java.util.List;

//无编辑
public class UserCollectionFMActivityAdapter extends BaseAdapter {
	private List<FMInfo> fmList;
	private Context activity;
	
	public UserCollectionFMActivityAdapter(Context activity,
			List<FMInfo> fmList) {
		super();
		this.activity = activity;
		this.fmList = fmList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setData supplies one.
		return fmList == null ? 0 : fmList.size();
	}

	@Override
	public Object getItem(int position) {
		return fmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the holder of whichever row was bound last. init reloads it from the row's tag on
	 * every call, so it carries nothing between rows.
	 */
	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with a null parent, so it has no list layout params until they
			// are set below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_user_collect_fm_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.fragment_user_collect_fm_item_name);
			convertView.setTag(holder);
		}
		init(convertView, position);
		// The row height is set to 50 dp, converted to pixels, on every bind, for both new and
		// recycled rows.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, AndroidUtils.dip2px(activity, 50)));
		return convertView;
	}

	private void init(View view, int position) {
		// Reading the tag covers both freshly inflated rows and recycled ones.
		holder = (ViewHolder) view.getTag();
		FMInfo info = fmList.get(position);
		holder.name.setText(info.getcName()); // 电台名称
	}

	public void setData(List<FMInfo> fmList) {
		this.fmList = fmList;
	}

	private class ViewHolder {
		TextView name;
	}
}

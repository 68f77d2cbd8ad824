/*
 * Shows FMInfo entries as 50 dp rows, each with a name and a checkbox image. The checked state is
 * read from the owning UserCollectedFmActivity's selectedMap, which is keyed by row position. The
 * map is read only during binding, so the list must be redrawn after the map changes for the
 * images to follow. setData swaps the list reference without notifying the list.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.cat.UserCollectedFmActivity;
import com.telmetix.data.FMInfo;
import com.telmetix.util.AndroidUtils;

import java.util.List;

// 有编辑
public class UserCollectionFMEditAdapter extends BaseAdapter {
	private List<FMInfo> fmList;
	/**
	 * The field has the concrete activity type rather than Context because init reads its
	 * selectedMap field.
	 */
	private UserCollectedFmActivity activity;
	
	public UserCollectionFMEditAdapter(UserCollectedFmActivity activity,
			List<FMInfo> fmList) {
		this.activity = activity;
		this.fmList = fmList;
	}

	@Override
	public int getCount() {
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

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the row's list layout params are set by hand on each
			// bind below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_user_collect_fm_edit, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.collect_fm_item_edit_flag);
			holder.name = (TextView) convertView.findViewById(R.id.fragment_user_collect_fm_item_name);
			convertView.setTag(holder);
		}
		init(convertView, position);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, AndroidUtils.dip2px(activity, 50)));
		return convertView;
	}

	private void init(View view, int position) {
		// Taking the holder from the tag works for both new and recycled rows.
		holder = (ViewHolder) view.getTag();
		FMInfo info = fmList.get(position);
		
		// 电台名称
		holder.name.setText(info.getcName()); 
		// 复选框
		if (activity.selectedMap.get(position)!= null && activity.selectedMap.get(position)) {
			// The chosen image is shown only when selectedMap holds true for this position. The
			// null check stops a missing key from being unboxed.
			holder.checkBox.setBackgroundResource(R.drawable.edit_pic_choose);
		}else{
			// Reached for a missing key as well as for false, so a position never put in the map
			// shows as unchosen.
			holder.checkBox.setBackgroundResource(R.drawable.edit_pic_unchoose);
		}
	}

	public void setData(List<FMInfo> fmList) {
		this.fmList = fmList;
	}

	private class ViewHolder {
		ImageView checkBox;
		TextView name;
	}
}

/*
 * Lists FMTypeInfo category names for FMActivity, one text row each with a divider. getView builds
 * the holder through init for new rows only, and info binds every row. The row at the activity's
 * fmTypeClickPosition shows its name in a marquee view instead of the plain one.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.FMActivity;
import com.telmetix.data.FMTypeInfo;

import java.util.List;

public class FMInfoListAdapter  extends BaseAdapter{

	private FMActivity activity;
	private List<FMTypeInfo> fmList;
	private ViewHolder holder;
	
	public FMInfoListAdapter(FMActivity activity, List<FMTypeInfo> fmList) {
		super();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.fm_info_list_text_item,null);
			init(convertView);
			convertView.setTag(holder);
		}
		info(convertView , position);
		return convertView;
	}
	
	private void init(View view){
		holder = new ViewHolder();
		holder.fmName = (TextView) view.findViewById(R.id.fm_item_cname);	
		holder.fmMarqueeName = (TextView) view.findViewById(R.id.fm_item_marquee_name);
		holder.lineImg = (ImageView) view.findViewById(R.id.fm_info_list_text_item_line);
	}
	
	private void info(View view,int position){
		holder = (ViewHolder) view.getTag();
		// The divider is hidden on the last row only.
		if(position == fmList.size() - 1)
			holder.lineImg.setVisibility(View.GONE);
		else
			holder.lineImg.setVisibility(View.VISIBLE);
		holder.fmName.setVisibility(View.VISIBLE);
		FMTypeInfo info = fmList.get(position);
		holder.fmName.setText(info.getCname());
		// Both name views are set on every call because rows are recycled, so a row that was the
		// selected one switches back to the plain name. With fmTypeClickPosition 2, only row 2
		// shows the marquee view.
		if(position == activity.fmTypeClickPosition){
			holder.fmMarqueeName.setText(info.getCname());
			holder.fmMarqueeName.setVisibility(View.VISIBLE);
			holder.fmName.setVisibility(View.GONE);
		}else{
			holder.fmMarqueeName.setVisibility(View.GONE);
			holder.fmName.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
	 */
	public void setData(List<FMTypeInfo> fmList){
		this.fmList = fmList;
	}
	
	class ViewHolder{
		private TextView fmName;
		private TextView fmMarqueeName;
		private ImageView lineImg;
	}
}

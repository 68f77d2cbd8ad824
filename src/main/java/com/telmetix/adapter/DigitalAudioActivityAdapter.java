/*
 * Supplies a fixed list of ten rows for any Context, each showing the default cover and a label
 * numbered by its position. getItem returns null and getItemId returns 0 for every position, so
 * callers get no per-row data. Each row is filled through init, info and addListener in that
 * order, the last of which does nothing.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;

public class DigitalAudioActivityAdapter extends BaseAdapter{
	private Context context;
	private ViewHolder holder;
	
	public DigitalAudioActivityAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			 convertView = LayoutInflater.from(context).inflate(	
					 R.layout.activity_digital_audio_item,null);
			 holder = new ViewHolder();
			 holder.img = (ImageView) convertView.findViewById(R.id.digital_audio_item_img);
			 holder.option = (ImageView) convertView.findViewById(R.id.digital_audio_item_option);
			 holder.name	= (TextView) convertView.findViewById(R.id.digital_audio_item_name);
			 convertView.setTag(holder);
		}
		init(convertView);
		info(position);
		addListener();
		return convertView;
	}
	
	private class ViewHolder{
		ImageView img;
		ImageView option;
		TextView name;
	}
	/**
	 * init must run before info, because info writes through the shared holder field, which init
	 * points at this row's tag.
	 */
	private void init(View view){
		holder = (ViewHolder) view.getTag();
	}
	private void info(int position){
		holder.img.setBackgroundResource(R.drawable.fm_default_cover);
		holder.name.setText("数字唱片" + position);
	}
	private void addListener(){
		
	}
}

/*
 * Fills a grid of FMInfo entries for FMActivity with a cover, a name and a playing indicator.
 * getView inflates a cell and builds its ViewHolder through init only when no recycled view is
 * given, and info binds every cell. Tapping a cover calls the activity's clickFM with that cell's
 * position. The indicator follows the application's currentFmInfo and currentPlayingFMFrom.
 */
package com.telmetix.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.FMActivity;
import com.telmetix.data.FMInfo;

import java.util.List;

public class FMGridViewAdapter extends BaseAdapter{

	/**
	 * The activity that created this adapter; it receives taps and supplies resources.
	 */
	private FMActivity activity;
	private List<FMInfo> fmList;
	private ViewHolder holder;
	
	public FMGridViewAdapter(FMActivity activity,List<FMInfo> fmList) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.fm_gridview_item,null);
			// init leaves the new holder in the shared holder field, so the setTag right after it
			// attaches this cell's holder.
			init(convertView);
			convertView.setTag(holder);
		}
		info(convertView , position);
		return convertView;
	}
	
	private void init(View convertView){
		holder = new ViewHolder();
		holder.fmImg = (ImageView) convertView.findViewById(R.id.fmtype_gridview_item_img);
		holder.fmName = (TextView) convertView.findViewById(R.id.fmtype_gridview_item_name);
		holder.isPlayingImg = (ImageView) convertView.findViewById(R.id.fm_info_img_isplaying_button);
	}
	
	private void info(View view,final int position){
		holder = (ViewHolder) view.getTag();
		FMInfo info = fmList.get(position);
		holder.fmName.setText(info.getcName());
		String imgPath = info.getImg_min();
		// If the image loader returns null, the default FM type cover is decoded from resources
		// and shown instead.
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.fmImg,imgPath,1);
		if(bitmap != null)
			holder.fmImg.setImageBitmap(bitmap);
		else{
			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fmtype_default_cover);
			holder.fmImg.setImageBitmap(bitmap);
		}
		if(bitmap != null && bitmap.isRecycled())
			bitmap.recycle();
		// playing sources 0, 1 and 3 mark the FM in this grid
		if(TelmeTixApplication.getInstance().currentFmInfo != null && info.getId().equals(TelmeTixApplication.getInstance().currentFmInfo.getId()) 
				&& (TelmeTixApplication.getInstance().currentPlayingFMFrom == 0
						|| TelmeTixApplication.getInstance().currentPlayingFMFrom == 1
						|| TelmeTixApplication.getInstance().currentPlayingFMFrom == 3)){
			// A cell is marked only when a current FM exists, its id equals this entry's id and
			// the playing source is 0, 1 or 3; the null check on currentFmInfo comes first so the
			// id comparison never reads a null FM.
			holder.isPlayingImg.setVisibility(View.VISIBLE);
			activity.startPlayingImg(holder.isPlayingImg);
		}else
			holder.isPlayingImg.setVisibility(View.GONE);
		
		holder.fmImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.clickFM(position);
			}
		});
	}
	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged for the grid
	 * to redraw.
	 */
	public void setDate(List<FMInfo> fmList){
		this.fmList = fmList;
	}
	
	class ViewHolder{
		private ImageView fmImg;
		private TextView fmName;
		private ImageView isPlayingImg;
	}
}

/*
 * Binds a list of FMInfo entries to rows with a cover image, a name, a playing indicator and an
 * option button, for the CollectionFmActivity that owns it. getView inflates a row and caches its
 * views in a ViewHolder tag only when no recycled view is given, then init fills every row from
 * the entry at that position. The cover comes from the application's image loader, or a default
 * drawable, and is resized by zoomBitmap. Option taps and the playing animation are handed back to
 * the activity.
 */
package com.telmetix.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.CollectionFmActivity;
import com.telmetix.data.FMInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

public class CollectionFMActivityAdapter extends BaseAdapter {
	
	private CollectionFmActivity activity;
	private List<FMInfo> fmList;
	private ViewHolder holder;
	
	public CollectionFMActivityAdapter(CollectionFmActivity activity,List<FMInfo> fmList) {
		super();
		this.activity = activity;
		this.fmList = fmList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before data arrives.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			 convertView = LayoutInflater.from(activity).inflate(
					 R.layout.activity_collection_fm_item,null);
			 holder = new ViewHolder();
			 holder.img = (ImageView) convertView.findViewById(R.id.collection_fm_item_img);
			 holder.option = (ImageView) convertView.findViewById(R.id.collection_fm_item_option);
			 holder.name	= (TextView) convertView.findViewById(R.id.collection_fm_item_name);
			 holder.playingImg = (ImageView) convertView.findViewById(R.id.collection_fm_item_playing_img);
			 convertView.setTag(holder);
		}
		init(convertView,position);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView img;
		ImageView option;
		TextView name;
		ImageView playingImg;
	}
	private void init(View view,final int position){
		// holder is one shared field overwritten whenever a row is inflated, so it is reloaded
		// from this row's tag; otherwise a recycled row would be filled through another row's
		// views.
		holder = (ViewHolder) view.getTag();
		FMInfo info = fmList.get(position);
		holder.name.setText(info.getcName());
		// The small image is preferred, then the large one; if both are empty the default cover
		// background is shown.
		String imgPath = "";
		if(!StringUtil.isNullString(info.getImg_min())){
			imgPath = info.getImg_min();
		} else if(!StringUtil.isNullString(info.getImg_max())){
			imgPath = info.getImg_max();
		} else if(!StringUtil.isNullString(info.getImg_min())){
			imgPath = info.getImg_min();
		}
		// Clearing the drawable first keeps a recycled row from still showing the previous item's
		// cover when the default background is used instead.
		holder.img.setImageDrawable(null);
		if(StringUtil.isNullString(imgPath))
			holder.img.setBackgroundResource(R.drawable.fm_default_cover);
		else{
			// Relative paths get the FM image base URL prefixed; values already starting with http
			// are used unchanged.
			if(!imgPath.startsWith("http"))
				imgPath = URLConstant.FMIMAGEBASE + imgPath;
			Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.img,imgPath,1);
			if(bitmap != null)
				zoomBitmap(holder.img, bitmap);
			else
				holder.img.setBackgroundResource(R.drawable.fm_default_cover);
		}
		// 3: playing from the collected FM list
		if(TelmeTixApplication.getInstance().currentPlayingFMFrom == 3){
			// The row is compared by id with the current FM, and a match starts the activity's
			// playing animation on the indicator.
			String id = TelmeTixApplication.getInstance().currentFmInfo.getId();
		 	if(info.getId().equals(id))
		 		activity.startPlayingImg(holder.playingImg);
		 	else
		 		holder.playingImg.setVisibility(View.GONE);
		}else
			holder.playingImg.setVisibility(View.GONE);

		holder.option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showFMItemDetail(position);
			}
		});
	}
	
	public void setData(List<FMInfo> fmList){
		this.fmList = fmList;
	}

	/**
	 * 按照固定尺寸显示图片
	 * @param image
	 * @param bitmap
	 */
	private void zoomBitmap(ImageView image,Bitmap bitmap){
		if(bitmap == null){
			image.setBackgroundResource(R.drawable.fm_default_cover);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each side is scaled on its own to 200 pixels, so the aspect ratio is not kept: a 400x100
		// bitmap gets factors 0.5 and 2.0 and becomes 200x200.
		float scaleWidht = 200.0f / (float) width;
		float scaleHeight = 200.0f / (float) height;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		image.setImageBitmap(newbmp);
	}
}

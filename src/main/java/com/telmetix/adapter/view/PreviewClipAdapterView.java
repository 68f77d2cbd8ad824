/*
 * Builds a square thumbnail cell that shows an image from a file path, loaded by an
 * SDCardImageLoader bounded by the screen size. A null or empty path shows a blank background
 * instead. It uses the same layout as the postcard preview cell but registers no click handlers
 * and never sets the delete image.
 */
package com.telmetix.adapter.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmetix.R;
import com.telmetix.activity.postcard.SDCardImageLoader;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.util.AndroidUtils;

public class PreviewClipAdapterView extends LinearLayout implements View.OnClickListener{

	
	private ImageView deleteImg ;
	private ImageView thumbnailImg ;
	/**
	 * The Context given to this instance's constructor.
	 */
	private Context activity ;
	private SDCardImageLoader loader ;
	private String path ;
	public PreviewClipAdapterView(Activity context){
		super(context) ;
		activity = context ;
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		initView() ;
	}
	private void initView(){
		View convertView = LayoutInflater.from(activity).inflate(R.layout.make_preview_item, null) ;
		init(convertView) ;
		// width is the screen less 10 dp, split five ways. For example, with a 1080 px screen and
		// a 30 px margin, each cell is 1050/5 = 210 px square.
		int px2dip = AndroidUtils.dip2px(activity, 10) ;
		int width = ScreenUtils.getScreenW()-px2dip ;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width/5, width/5)) ;
		this.addView(convertView) ;
	}
	private void init(View convertView){
		thumbnailImg = (ImageView) convertView.findViewById(R.id.postcard_thumbnail_iv_1) ;
		deleteImg = (ImageView) convertView.findViewById(R.id.postcard_thumbnail_delete_1) ;
	}
	public void setDatas(String path ){
		this.path = path ;
		if(path != null && !path.equals("")){
			// The ImageView is tagged with its path before the loader is handed the path and the
			// view.
			thumbnailImg.setTag(path) ;
			loader.loadImage(3, path, thumbnailImg) ;
		} else {
			thumbnailImg.setImageResource(R.drawable.postcard_preview_background) ;
		}
	}
	@Override
	public void onClick(View v) {
	}
}

/*
 * Builds one square thumbnail cell for a postcard's chosen images, with a delete badge. The size
 * is fixed in the constructor from the screen width. setDatas takes a file path and loads that
 * image through an SDCardImageLoader bounded by the screen size. For a null or empty path it shows
 * a blank preview background with no badge instead. Taps on the thumbnail and on the badge both
 * report the stored path to the listener given in setDatas.
 */
package com.telmetix.adapter.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.postcard.SDCardImageLoader;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.listener.MakePostCardPreviewDeleteClickListener;
import com.telmetix.util.AndroidUtils;

public class MakePostCardPreviewAdapterView extends LinearLayout implements View.OnClickListener{

	
	private ImageView deleteImg ;
	private ImageView thumbnailImg ;
	private MakePostCardPreviewDeleteClickListener listener ;
	/**
	 * The Context given to this instance's constructor.
	 */
	private Context activity ;
	private TelmeTixApplication application ;
	private SDCardImageLoader loader ;
	private String path ;
	public MakePostCardPreviewAdapterView(Activity context){
		super(context) ;
		activity = context ;
		application = (TelmeTixApplication) context.getApplication() ;
		// Each cell creates its own loader, bounded by the screen width and height.
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		initView() ;
	}
	private void initView(){
		View convertView = LayoutInflater.from(activity).inflate(R.layout.make_preview_item, null) ;
		init(convertView) ;
		int px2dip = AndroidUtils.dip2px(activity, 30) ;
		// width is the screen less 30 dp, and each cell is width/5 square, so five fit across. For
		// example, with a 1080 px screen and a 90 px margin, each cell is 990/5 = 198 px.
		int width = ScreenUtils.getScreenW()-px2dip ;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width/5, width/5)) ;
		this.addView(convertView) ;
	}
	private void init(View convertView){
		thumbnailImg = (ImageView) convertView.findViewById(R.id.postcard_thumbnail_iv_1) ;
		deleteImg = (ImageView) convertView.findViewById(R.id.postcard_thumbnail_delete_1) ;
	}
	public void setDatas(String path ,MakePostCardPreviewDeleteClickListener listener){
		this.path = path ;
		this.listener = listener ;
		deleteImg.setOnClickListener(this) ;
		thumbnailImg.setOnClickListener(this) ;
		if(path != null && !path.equals("")){
			// The ImageView is tagged with its path before the load starts.
			thumbnailImg.setTag(path) ;
			loader.loadImage(3, path, thumbnailImg) ;
			deleteImg.setImageResource(R.drawable.postcard_btn_right_delete) ;
		} else {
			thumbnailImg.setImageResource(R.drawable.postcard_preview_background) ;
			// An empty cell hides the badge, but both click handlers are still set. Taps then
			// report the null or empty path.
			deleteImg.setImageDrawable(null) ;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postcard_thumbnail_iv_1:
			if(listener != null){
				listener.onPreviewClick(path) ;
			}
			break ;
		case R.id.postcard_thumbnail_delete_1:
			if(listener != null){
				listener.onDeletePreviewClick(path) ;
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Builds one cell of a postcard mode picker: an image from a drawable resource id with a text
 * label beneath. The size is set once from the screen width, and setDatas only fills the two
 * views.
 */
package com.telmetix.adapter.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.util.AndroidUtils;

public class PostCardModeAdapterView extends LinearLayout{

	
	/**
	 * fmName holds the ImageView and fmImg holds the TextView label, as init assigns them.
	 */
	private ImageView fmName ;
	private TextView fmImg ;
	/**
	 * The Context given to this instance's constructor.
	 */
	private Context activity ;
	
	public PostCardModeAdapterView(Activity context){
		super(context) ;
		activity = context ;
		initView() ;
	}
	private void initView(){
		View convertView = LayoutInflater.from(activity).inflate(R.layout.post_card_mode_item, null) ;
		init(convertView) ;
		int px2dip = AndroidUtils.dip2px(activity, 70) ;
		// width is the screen less 70 dp. The image is width/5 square and the cell adds 30 dp for
		// the label. For example, with a 1080 px screen and a 210 px margin, 870/5 gives a 174 px
		// image.
		int width = ScreenUtils.getScreenW()-px2dip ;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width/5, width/5+AndroidUtils.dip2px(activity, 30))) ;
		fmName.setLayoutParams(new LinearLayout.LayoutParams(width/5, width/5)) ;
		this.addView(convertView) ;
	}
	private void init(View convertView){
		fmName = (ImageView) convertView.findViewById(R.id.mode_item_mode) ;
		fmImg = (TextView) convertView.findViewById(R.id.mode_item_name) ;
	}
	/**
	 * mode must be a drawable resource id. path is only shown as label text and is not loaded as a
	 * file.
	 */
	public void setDatas(int mode , String path){
		fmImg.setText(path);
		fmName.setImageResource(mode) ;
	}
}

/*
 * Builds one grid cell for an FM station: a square cover with a play button, and the station name
 * below. The cell size is computed once from the screen width in the constructor. setDatas then
 * binds a station, loads its cover through the application's image loader, and picks the play or
 * stop icon by comparing against the application's currentFmInfo. The view keeps the station and
 * listener from setDatas so that onClick can report cover and button taps back with that station.
 */
package com.telmetix.adapter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.data.FMInfo;
import com.telmetix.listener.ClassifyInfoOnItemClickListener;
import com.telmetix.util.AndroidUtils;

public class ClassifyInfoAdapterView extends LinearLayout implements View.OnClickListener{

	
	private ImageView fmImg ;
	private ImageView fmPlay ;
	private TextView fmName ;
	private RelativeLayout rl ;
	private Context activity ;
	private ClassifyInfoOnItemClickListener listener ;
	private FMInfo fmInfo ;
	public ClassifyInfoAdapterView(Context context){
		super(context) ;
		activity = context ;
		initView() ;
	}
	private void initView(){
		View view = LayoutInflater.from(activity).inflate(R.layout.recommend_item, null) ;
		fmImg = (ImageView) view.findViewById(R.id.recommend_item_img) ;
		fmPlay = (ImageView) view.findViewById(R.id.recommend_item_play) ;
		fmName = (TextView) view.findViewById(R.id.recommend_item_cname) ;
		rl = (RelativeLayout) view.findViewById(R.id.recommend_item_rl) ;
		int h = AndroidUtils.dip2px(activity, 45) ;
		int px2dip = AndroidUtils.dip2px(activity, 35) ;
		// For example, with a 1080 px screen and an h of 135 px, width is 945. The cell is then
		// 472 px wide (integer division) and 472 px plus the 35 dp label space tall.
		int width = ScreenUtils.getScreenW()-h ;
		view.setLayoutParams(new AbsListView.LayoutParams(width/2, width/2 + px2dip)) ;
		// The cover area is square, width/2 on each side, leaving the extra 35 dp of the cell's
		// height for the name.
		rl.setLayoutParams(new LinearLayout.LayoutParams(width/2, width/2)) ;
		this.addView(view) ;
	}
	
	public void setDatas(FMInfo fmInfo , ClassifyInfoOnItemClickListener listener , int position){
		this.fmInfo = fmInfo ;
		this.listener = listener ;
		fmName.setText(fmInfo.getcName()) ;
		fmPlay.setOnClickListener(this) ;
		fmImg.setOnClickListener(this) ;
		// The final argument 1 is passed to the loader unchanged. A null bitmap falls back to the
		// default cover.
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(fmImg , fmInfo.getImg_min() , 1) ;
		if(bitmap != null){
			fmImg.setImageBitmap(bitmap) ;
		} else {
			fmImg.setImageResource(R.drawable.fmtype_default_cover) ;
		}
		// The stop icon shows only when this station's id equals the current station's id and
		// position is 1. Every other case shows play, so a reused cell never keeps a stale stop
		// icon.
		if(TelmeTixApplication.getInstance().currentFmInfo != null){
			boolean isEquals = TelmeTixApplication.getInstance().currentFmInfo.getId().equals(fmInfo.getId()) ;
			if(isEquals){
				if(position == 1){
					fmPlay.setImageResource(R.drawable.recommend_btn_pic_stop) ;
				} else {
					fmPlay.setImageResource(R.drawable.recommend_btn_pic_play) ;
				}
			} else {
				fmPlay.setImageResource(R.drawable.recommend_btn_pic_play) ;
			}
		} else {
			fmPlay.setImageResource(R.drawable.recommend_btn_pic_play) ;
			
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so only the two ids from recommend_item act. With no listener,
		// taps do nothing.
		switch (v.getId()) {
		case R.id.recommend_item_img:
			if(listener != null){
				listener.onClassifyItemClick(fmInfo) ;
			}
			break;
		case R.id.recommend_item_play:
			if(listener != null){
				listener.onClassifyItemPlayClick(fmInfo) ;
			}
			break ;
		default:
			break;
		}
	}
}

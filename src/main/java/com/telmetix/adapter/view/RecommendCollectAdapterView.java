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
import com.telmetix.listener.RecommendOnItemClickListener;
import com.telmetix.util.AndroidUtils;

import java.util.List;

/**
 * Builds one cell of a three-column recommendation grid: a square cover with a play button, and
 * the station name beneath. Sizes come from the screen width in the constructor. setDatas binds an
 * FMInfo and loads its cover through the application's image loader. It shows the stop icon only
 * for the current station when position is 1. Taps on the cover and on the button send the stored
 * FMInfo to the listener from setDatas.
 */
public class RecommendCollectAdapterView extends LinearLayout implements View.OnClickListener{

	private List<FMInfo> fmList ;
	private ImageView fmImg ;
	private ImageView fmPlay ;
	private TextView fmName ;
	private RelativeLayout rl ;
	private Context activity ;
	private RecommendOnItemClickListener listener ;
	
	private FMInfo mFMInfo ;
	
	public RecommendCollectAdapterView(Context context){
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
		int h = AndroidUtils.dip2px(activity, 50) ;
		int px2dip = AndroidUtils.dip2px(activity, 40) ;
		// width is the screen less 50 dp, split in three, and each cell is 40 dp taller than wide
		// for the name. For example, with a 1080 px screen and a 150 px margin, each cell is 930/3
		// = 310 px wide.
		int width = ScreenUtils.getScreenW()-h ;
		view.setLayoutParams(new AbsListView.LayoutParams(width/3, width/3 + px2dip)) ;
		// The cover area is square, width/3 on each side.
		rl.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3)) ;
		this.addView(view) ;
	}
	
	public void setDatas(FMInfo fmInfo , RecommendOnItemClickListener listener , int position){
		mFMInfo = fmInfo ;
		this.listener = listener ;
		fmName.setText(mFMInfo.getcName()) ;
		fmImg.setOnClickListener(this) ;
		fmPlay.setOnClickListener(this) ;
		// The argument 2 goes to the loader unchanged, where the classify cell passes 1. A null
		// bitmap shows the default cover.
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(fmImg , mFMInfo.getImg_min() , 2) ;
		if(bitmap != null){
			fmImg.setImageBitmap(bitmap) ;
		} else {
			fmImg.setImageResource(R.drawable.fmtype_default_cover) ;
		}
		if(TelmeTixApplication.getInstance().currentFmInfo != null){
			// The ids are compared with equals, so a different FMInfo object for the same id still
			// matches. The current station's getId() must not be null.
			boolean isEquals = TelmeTixApplication.getInstance().currentFmInfo.getId().equals(fmInfo.getId()) ;
			if(isEquals){
				// Stop shows only when the ids match and position is 1. Every other path shows
				// play, so a reused cell is always reset.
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
		// Both taps pass mFMInfo, the station bound by the last setDatas call. With no listener
		// they do nothing.
		switch (v.getId()) {
		case R.id.recommend_item_img:
			if(listener != null){
				listener.onListViewItemClick(mFMInfo) ;
			}
			break;
		case R.id.recommend_item_play:
			if(listener != null){
				listener.onListViewItemPlayClick(mFMInfo) ;
			}
			break ;
		default:
			break;
		}
	}
}

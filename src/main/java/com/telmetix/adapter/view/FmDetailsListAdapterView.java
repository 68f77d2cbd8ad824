/*
 * Builds one 50 dp row of a track list showing the title, the artist, and a heart that shows
 * whether the track is collected. setDatas binds a MusicInfo and fills a missing title or artist
 * with fixed English placeholders. It also asks the application's collected-music database whether
 * the track's lcode and item code are saved. A tap on the row area reports the stored position,
 * and a tap on the heart reports the MusicInfo, both to the listener passed in setDatas.
 */
package com.telmetix.adapter.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.data.MusicInfo;
import com.telmetix.listener.FmDetailsOnItemClickListener;
import com.telmetix.util.AndroidUtils;

public class FmDetailsListAdapterView extends LinearLayout implements View.OnClickListener{
	private TextView fmName ;
	private TextView fmSinger ;
	private ImageView lineImg ;
	private RelativeLayout fmPlay ;
	private Activity activity ;
	private FmDetailsOnItemClickListener listener ;
	private MusicInfo musicInfo ;
	private TelmeTixApplication application ;
	private int position ;
	public FmDetailsListAdapterView(Activity context){
		super(context) ;
		activity = context ;
		// The cast requires the app's Application to be a TelmeTixApplication. It supplies the
		// collected-music database used in setDatas.
		application = (TelmeTixApplication) activity.getApplication() ;
		initView() ;
	}

	private void initView() {
		View convertView = LayoutInflater.from(activity).inflate(R.layout.fm_details_info_item, null) ;
		fmName = (TextView) convertView.findViewById(R.id.fm_details_item_cname) ;
		fmPlay = (RelativeLayout) convertView.findViewById(R.id.fm_details_item_ll) ;
		fmSinger = (TextView) convertView.findViewById(R.id.fm_details_item_singer) ;
		lineImg = (ImageView) convertView.findViewById(R.id.fm_details_item_collect) ;
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(activity,50))) ;
		this.addView(convertView) ;
	}

	public void setDatas(MusicInfo musicInfo, FmDetailsOnItemClickListener listener, int position) {
		this.listener = listener ;
		this.musicInfo = musicInfo ;
		this.position = position ;
		lineImg.setOnClickListener(this) ;
		fmPlay.setOnClickListener(this) ;
		// A null title and the literal string "null" both count as missing and get the
		// placeholder.
		if(musicInfo.getTitle() != null && !musicInfo.getTitle().equals("null") ){
			fmName.setText(musicInfo.getTitle()) ;
		} else {
			fmName.setText("Classical Music") ;
		}
		if(musicInfo.getArtist() != null && !musicInfo.getArtist().equals("null") ){
			fmSinger.setText(musicInfo.getArtist()) ;
		} else {
			fmSinger.setText("the Artist") ;
		}
		// The database is checked on each bind, so the heart shows the state at bind time. After a
		// collect, the row must be rebound for the heart to change.
		if(application.getCollectedMusicListDBUtils().checkMusicCollected(musicInfo.getLcode() , musicInfo.getItemCode())){
			lineImg.setImageResource(R.drawable.details_icon_heart_red) ;
		} else {
			lineImg.setImageResource(R.drawable.details_icon_heart) ;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The play tap reports the position saved in setDatas, not the MusicInfo.
		case R.id.fm_details_item_ll:
			if(listener != null){
				listener.onItemPlayClick(position) ;
			}
			break ;
		case R.id.fm_details_item_collect:
			if(listener != null){
				listener.onItemCollectClick(musicInfo) ;
			}
			break ;
		default:
			break;
		}
	}

}

/*
 * Builds one 50 dp row of a music list showing a track's title, artist, and a close image.
 * setDatas binds a MusicInfo and a listener, using placeholders for a title or artist that is null
 * or the text "null". Tapping the close image passes the MusicInfo to the listener's
 * onItemCollectClick; it is the only tap handled.
 */
package com.telmetix.adapter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.MusicInfo;
import com.telmetix.listener.FmDetailsOnItemClickListener;
import com.telmetix.util.AndroidUtils;

public class MackAddMusicAdapterView extends LinearLayout implements View.OnClickListener{
	private TextView fmName ;
	private TextView fmSinger ;
	private ImageView lineImg ;
	private Context activity ;
	private FmDetailsOnItemClickListener listener ;
	private MusicInfo musicInfo ;
	public MackAddMusicAdapterView(Context context){
		super(context) ;
		activity = context ;
		initView() ;
	}

	private void initView() {
		View convertView = LayoutInflater.from(activity).inflate(R.layout.pop_music_item, null) ;
		fmName = (TextView) convertView.findViewById(R.id.pop_music_name) ;
		fmSinger = (TextView) convertView.findViewById(R.id.pop_music_aritist) ;
		lineImg = (ImageView) convertView.findViewById(R.id.pop_music_flag) ;
		// Inflated with no parent, so the list layout params are set here: full width and 50 dp
		// tall.
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(activity,50))) ;
		this.addView(convertView) ;
	}

	public void setDatas(MusicInfo musicInfo, FmDetailsOnItemClickListener listener) {
		this.listener = listener ;
		this.musicInfo = musicInfo ;
		// Only the close image gets a click handler; the rest of the row is not wired here.
		lineImg.setOnClickListener(this) ;
		if(musicInfo.getTitle() != null && !musicInfo.getTitle().equals("null") ){
			fmName.setText(musicInfo.getTitle()) ;
		} else {
			fmName.setText("title") ;
		}
		if(musicInfo.getArtist() != null && !musicInfo.getArtist().equals("null") ){
			fmSinger.setText(musicInfo.getArtist()) ;
		} else {
			fmSinger.setText("the Artist") ;
		}
		// The image is always the close icon, whatever the track.
		lineImg.setImageResource(R.drawable.postcard_close) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_music_flag:
			if(listener != null){
				// This tap reuses the collect callback of FmDetailsOnItemClickListener.
				listener.onItemCollectClick(musicInfo) ;
			}
			break ;
		default:
			break;
		}
	}

}

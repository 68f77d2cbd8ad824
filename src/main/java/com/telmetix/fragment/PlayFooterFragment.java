/*
 * Shows a bottom playback bar with the current track's title, artist, cover, elapsed and total
 * time, play/pause and next buttons, and a tap area that opens the full player screen. On each
 * resume it registers its listener with the application's player engine and fills the bar from the
 * engine's current state. After that, the listener callbacks keep the times, button image and
 * track info in step. The isPlaying flag is shared by the listener, the click handler and the
 * resume logic. Every change to it from start, pause or the play button is sent out as a broadcast
 * carrying an isPlaying extra.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.cat.PlayerNewActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.mediaplayer.KKTrack;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.util.CustomLog;
import com.telmetix.util.StringUtil;
import com.telmetix.util.TimeFormatUtils;
import com.telmetix.widget.KKMarqueeTextView;

import java.util.List;

/**
 * Footer 播放控制 Fragment
 *
 */
public class PlayFooterFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Cached in onActivityCreated and used to launch the player screen and send the broadcast, so
	 * those paths need onActivityCreated to have run first.
	 */
	private Activity mActivity;
	private View mParent;

	private KKMarqueeTextView playbar_tv_song, playbar_tv_singer;
	private TextView fmBottomPlayTime, fmBottomTotalTime;
	private ImageButton playbar_ibt_play, playbar_ibt_next;
	private ImageView playbar_iv_pic;
	private RelativeLayout playbar_rl;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_footer, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both fields are assigned before super.onActivityCreated, so anything it triggers already
		// sees the root view and activity; findViewId looks up every widget through mParent.
		mParent = getView();
		mActivity = getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		// Each cast must match the widget type declared in the layout, or a ClassCastException is
		// thrown here.
		playbar_tv_song = (KKMarqueeTextView) mParent.findViewById(R.id.playbar_tv_song);
		playbar_tv_singer= (KKMarqueeTextView) mParent.findViewById(R.id.playbar_tv_singer);
		fmBottomPlayTime = (TextView)mParent.findViewById(R.id.playbar_tv_current_time);
		fmBottomTotalTime = (TextView)mParent.findViewById(R.id.playbar_tv_all_time);
		playbar_ibt_play = (ImageButton) mParent.findViewById(R.id.playbar_ibt_play);
		playbar_ibt_next= (ImageButton) mParent.findViewById(R.id.playbar_ibt_next);
		playbar_iv_pic = (ImageView) mParent.findViewById(R.id.playbar_iv_pic);
		playbar_rl = (RelativeLayout) mParent.findViewById(R.id.playbar_rl);
	}

	@Override
	protected void setUpView() {

	}

	@Override
	protected void setListener() {
		// Play, next and the whole bar area all go to onClick, which tells them apart by view id.
		playbar_ibt_play.setOnClickListener(this);
		playbar_ibt_next.setOnClickListener(this);
		playbar_rl.setOnClickListener(this);
	}

	@Override
	protected void Loading() {

	}

	private void initMusicPlayer() {
		// Called from onResume, so the listener is registered again each time the fragment comes
		// back to the foreground.
		TelmeTixApplication.getInstance().getPlayerEngineInterface().setListener(mPlayerEngineListener);
	}

	/**
	 * Engine callbacks that keep the bar in sync; onError and onBuffering do nothing.
	 */
	private PlayerEngListener mPlayerEngineListener = new PlayerEngListener() {

		@Override
		public void onStop() {
			Log.d("Player", "onStop===FmActivity");
			// Stop resets both time labels to 00:00 but leaves the play button image and isPlaying
			// unchanged.
			fmBottomPlayTime.setText("00:00");
			fmBottomTotalTime.setText("00:00");
		}

		@Override
		public boolean onStart() {

			// Start sets isPlaying and shows the stop image, so the button now pauses, then
			// broadcasts the new state.
			isPlaying = true;
			playbar_ibt_play
					.setImageResource(R.drawable.btn_playbar_stop);
			sentPlayBroadcast();
			return true;
		}

		@Override
		public void onError(String error) {
		}

		@Override
		public void onProgress(int playedLength, int totalLength) {
			// Both lengths go through TimeFormatUtils.convSecToMin before they are shown.
			String currentSize = TimeFormatUtils
					.convSecToMin(playedLength);
			String totalSize = TimeFormatUtils
					.convSecToMin(totalLength);
			fmBottomPlayTime.setText(currentSize);
			fmBottomTotalTime.setText(totalSize);
		}

		@Override
		public void onPause() {

			isPlaying = false;
			playbar_ibt_play
					.setImageResource(R.drawable.btn_playbar_play);
			sentPlayBroadcast();

		}

		@Override
		public void onChanged(KKTrack track) {
			Log.d("Player", "onChanged===FmActivity");
			Log.i("", "onChanged");
			// A new track resets both times to 00:00 until the next progress callback, then
			// reloads title, artist and cover.
			fmBottomPlayTime.setText("00:00");
			fmBottomTotalTime.setText("00:00");
			updateMusicName();

		}

		@Override
		public void onBuffering(int percent) {

		}

	};

	protected void updateMusicName() {
		// Uses the entry at application.currentPlayMusicPosition only when the list is non-null,
		// non-empty and the position is below its size; otherwise placeholder texts and the
		// default cover are shown.
		if (application.musicList != null && !application.musicList.isEmpty()
				&& application.currentPlayMusicPosition < application.musicList.size()) {
			MusicInfo musicInfo = application.musicList.get(application.currentPlayMusicPosition);

			String ctitle = musicInfo.getCtitle();
			String title = musicInfo.getTitle();
			String artist = musicInfo.getArtist();

			// Missing parts become empty strings, so the concatenation below never contains
			// "null".
			if (StringUtil.isNullString(ctitle)) {
				ctitle = "";
			}
			if (StringUtil.isNullString(title)) {
				title = "";
			}
			if (StringUtil.isNullString(artist)) {
				artist = "";
			}

			// Title comes first, then ctitle: title "Song" and ctitle "Lied" give "SongLied"; if
			// both are empty the unknow string resource is shown instead.
			String singleMusicName = title + ctitle;

			if (StringUtil.isNullString(singleMusicName) || "".equals(singleMusicName)) {
				singleMusicName = getResources().getString(R.string.unknow);
			}

			if (StringUtil.isNullString(artist) || "".equals(artist)) {
				artist = getResources().getString(R.string.unknow);
			}

			playbar_tv_song.setText(singleMusicName);
			playbar_tv_singer.setText(artist);

			String itemCode = musicInfo.getItemCode();

			// The first character of the item code becomes a folder: item code "A100" gives
			// "A/A100.gif", appended to PLAYMUSICIMAGEBASE.
			String imgName = itemCode.substring(0, 1) + "/" + itemCode
					+ ".gif";

			Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(playbar_iv_pic, URLConstant.PLAYMUSICIMAGEBASE+imgName, 2);
			// A bitmap returned at once is set directly; otherwise the default cover is shown.
			if (bitmap != null) {
				playbar_iv_pic.setImageBitmap(bitmap);
			}else {
				playbar_iv_pic.setImageResource(R.drawable.fmtype_default_cover_small);
			}
			CustomLog.i("播放器页面启动："+isPlaying);
			// Broadcasts the current isPlaying after every track change and every resume that
			// finds a valid track.
			sentPlayBroadcast();
		} else {
			playbar_tv_song.setText("the song");
			playbar_tv_singer.setText("the artist");
			playbar_iv_pic.setImageResource(R.drawable.fmtype_default_cover_small);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); //百度统计
		initMusicPlayer();  //在音乐界面添加播放监听控制
		// On resume, isPlaying is taken from the engine, and the times are read from
		// getCurrentState only when it has exactly two entries, elapsed then total.
		if(TelmeTixApplication.getInstance().getPlayerEngineInterface().isPlaying()){
			isPlaying = true;
			List<Integer> currentState = TelmeTixApplication.getInstance().getPlayerEngineInterface().getCurrentState();
			if(currentState.size()==2){
				String currentSize = TimeFormatUtils.convSecToMin(currentState.get(0));
				String totalSize = TimeFormatUtils.convSecToMin(currentState.get(1));
				fmBottomPlayTime.setText(currentSize);
				fmBottomTotalTime.setText(totalSize);
			}

			playbar_ibt_play.setImageResource(R.drawable.btn_playbar_stop);
		}else {

			isPlaying = false;
			// When not playing, the times are read only if the application's mPlaylist has
			// entries; otherwise the labels keep their previous text.
			if(!TelmeTixApplication.getInstance().mPlaylist.isEmpty()){
				List<Integer> currentState = TelmeTixApplication.getInstance().getPlayerEngineInterface().getCurrentState();
				if (currentState.size() == 2) {
					String currentSize = TimeFormatUtils
							.convSecToMin(currentState.get(0));
					String totalSize = TimeFormatUtils
							.convSecToMin(currentState.get(1));
					fmBottomPlayTime.setText(currentSize);
					fmBottomTotalTime.setText(totalSize);
				}
			}

			playbar_ibt_play.setImageResource(R.drawable.btn_playbar_play);
		}
		// Track info is refreshed on every resume, which also broadcasts the isPlaying value just
		// set.
		updateMusicName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.playbar_rl://底部音乐手风琴块点击事件
				Intent mIntent = new Intent();
				mIntent.setClass(mActivity, PlayerNewActivity.class);
				mActivity.startActivity(mIntent);
				// slide_below_in brings the player screen in while this screen fades out with
				// alpha_out.
				mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
				break;
			case R.id.playbar_ibt_play: //底部播放按钮点击事件
				// Play toggling is ignored while the music list is null or empty.
				if (application.musicList == null || application.musicList.size() == 0) {
					return;
				}
				// isPlaying and the icon are flipped here before the engine call, and the new
				// state is broadcast afterwards.
				if (!isPlaying) {
					isPlaying = true;
					playbar_ibt_play
							.setImageResource(R.drawable.btn_playbar_stop);
					TelmeTixApplication.getInstance().getPlayerEngineInterface()
							.play();
				} else {
					isPlaying = false;
					playbar_ibt_play
							.setImageResource(R.drawable.btn_playbar_play);
					TelmeTixApplication.getInstance().getPlayerEngineInterface()
							.pause();
				}
				sentPlayBroadcast();
				CustomLog.i("isPlaying====="+isPlaying);
				break;

			case R.id.playbar_ibt_next: //底部下一首按钮点击事件
				// Next updates nothing here; the bar only changes through the listener callbacks
				// such as onChanged.
				TelmeTixApplication.getInstance().getPlayerEngineInterface().next();
				break;

			default:
				break;
		}
	}

	/**
	 * 向通知栏发送广播
	 */
	private void sentPlayBroadcast(){
		// The action string and the isPlaying extra must match what the receiving side filters and
		// reads.
		Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");
		intent.putExtra("isPlaying", isPlaying);
		mActivity.sendBroadcast(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with StatService.onResume in onResume.
		StatService.onPause(this);
	}

}

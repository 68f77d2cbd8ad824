/*
 * Shows the track at application.musicList[currentPlayMusicPosition] and drives the player engine
 * that the application shares. onResume attaches this screen's listener to the engine and reads
 * the engine's play state and the current track. From then on the engine's callbacks update the
 * button, the time and the names. Both a tap and an engine pause or start broadcast isPlaying, so
 * the notification's play button matches.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.URLConstant;
import com.telmetix.data.MusicInfo;
import com.telmetix.mediaplayer.KKTrack;
import com.telmetix.mediaplayer.PlayerEng;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.util.StringUtil;
import com.telmetix.util.TimeFormatUtils;

/**
 * Now playing: title, artist and cover of musicList[currentPlayMusicPosition], with play/pause
 * and next driving the player engine.
 */
public class PlayerNewActivity extends Activity implements View.OnClickListener {

	/**
	 * The application singleton holds the track list and position that other screens also set.
	 */
	private TelmeTixApplication application;
	private TextView titleView, artistView, timeView;
	private ImageView coverView;
	private ImageButton playButton;
	/**
	 * Mirrors the engine: read from it on resume, set by its callbacks, and flipped straight away
	 * on a tap.
	 */
	private boolean isPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_new);
		application = TelmeTixApplication.getInstance();
		titleView = (TextView) findViewById(R.id.player_new_title);
		artistView = (TextView) findViewById(R.id.player_new_artist);
		timeView = (TextView) findViewById(R.id.player_new_time);
		coverView = (ImageView) findViewById(R.id.player_new_cover);
		playButton = (ImageButton) findViewById(R.id.player_new_play);
		playButton.setOnClickListener(this);
		findViewById(R.id.player_new_next).setOnClickListener(this);
		// The back arrow closes the screen; PlayerActivity changes this inside the hub.
		findViewById(R.id.main_title_user).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlayerEng engine = application.getPlayerEngineInterface();
		// Set again on each resume, so this screen gets the engine's callbacks after the user
		// comes back to it.
		engine.setListener(engineListener);
		setPlaying(engine.isPlaying());
		updateMusicName();
	}

	private PlayerEngListener engineListener = new PlayerEngListener() {
		@Override
		public void onStop() {
			timeView.setText("00:00/00:00");
		}

		@Override
		public void onPause() {
			setPlaying(false);
			sentPlayBroadcast();
		}

		@Override
		public boolean onStart() {
			setPlaying(true);
			sentPlayBroadcast();
			return true;
		}

		@Override
		public void onProgress(int currentSeconds, int totalSeconds) {
			// Shows current and total time, each formatted by convSecToMin, joined by "/".
			timeView.setText(TimeFormatUtils.convSecToMin(currentSeconds) + "/"
					+ TimeFormatUtils.convSecToMin(totalSeconds));
		}

		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onError(String error) {
		}

		@Override
		public void onChanged(KKTrack track) {
			// A new track resets the time and reads the list entry again.
			timeView.setText("00:00/00:00");
			updateMusicName();
		}
	};

	private void setPlaying(boolean playing) {
		isPlaying = playing;
		playButton.setImageResource(playing ? R.drawable.player_new_pause : R.drawable.player_new_play);
	}

	private void updateMusicName() {
		// With no list, or a position past its end, the names show unknow and the cover is the
		// default. Example: position 3 in a list of three tracks.
		if (application.musicList == null || application.currentPlayMusicPosition >= application.musicList.size()) {
			titleView.setText(R.string.unknow);
			artistView.setText(R.string.unknow);
			coverView.setImageResource(R.drawable.fmtype_default_cover);
			return;
		}
		MusicInfo musicInfo = application.musicList.get(application.currentPlayMusicPosition);
		String title = musicInfo.getTitle();
		String ctitle = musicInfo.getCtitle();
		String artist = musicInfo.getArtist();
		// title and ctitle are joined without a separator, e.g. "A" with a null ctitle gives "A";
		// if both are empty the name is unknow.
		String name = (StringUtil.isNullString(title) ? "" : title) + (StringUtil.isNullString(ctitle) ? "" : ctitle);
		titleView.setText(name.length() == 0 ? getString(R.string.unknow) : name);
		artistView.setText(StringUtil.isNullString(artist) ? getString(R.string.unknow) : artist);
		String itemCode = musicInfo.getItemCode();
		Bitmap bitmap = null;
		if (!StringUtil.isNullString(itemCode)) {
			// The first character of the item code becomes a folder, e.g. "K123" gives
			// "K/K123.gif", which is appended to PLAYMUSICIMAGEBASE.
			String imgName = itemCode.substring(0, 1) + "/" + itemCode + ".gif";
			bitmap = application.imageLoader.loadImage(coverView, URLConstant.PLAYMUSICIMAGEBASE + imgName, 2);
		}
		// A null from loadImage, or a missing item code, leaves the default cover.
		if (bitmap != null) {
			coverView.setImageBitmap(bitmap);
		} else {
			coverView.setImageResource(R.drawable.fmtype_default_cover);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_new_play:
			// With no list there is nothing to play, so the tap is ignored.
			if (application.musicList == null || application.musicList.isEmpty()) {
				return;
			}
			// The button changes before the engine is called; the engine's onPause or onStart
			// callbacks set it again.
			if (isPlaying) {
				setPlaying(false);
				application.getPlayerEngineInterface().pause();
			} else {
				setPlaying(true);
				application.getPlayerEngineInterface().play();
			}
			sentPlayBroadcast();
			break;
		case R.id.player_new_next:
			// The names change through the onChanged callback, not here.
			application.getPlayerEngineInterface().next();
			break;
		case R.id.main_title_user:
			finish();
			break;
		default:
			break;
		}
	}

	/** Keeps the notification's play button in step, as the footer does. */
	private void sentPlayBroadcast() {
		// The receiver listens for this action and reads the isPlaying extra.
		Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");
		intent.putExtra("isPlaying", isPlaying);
		sendBroadcast(intent);
	}
}

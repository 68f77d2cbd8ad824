/*
 * Shows the "my music" hub screen and sends each tap on its entries to the matching screen,
 * diverting to KukeLoginActivity for the entries that need a logged-in user. onCreate inflates the
 * layout, looks up the views in init, then attaches one shared click listener that switches on the
 * tapped view's id to pick the Intent's target. Pressing back opens a two-button dialog whose
 * wording and button roles depend on whether the player engine is playing. quitApp stops playback,
 * closes the three databases held by the application and returns to MainActivity. onResume and
 * onPause report this screen to StatService.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;

public class MyMusicActivity extends BaseActivity {
	private GestureDetector gestureDetector;
	private RelativeLayout downloadLayout;
	private RelativeLayout myMusicListLayout;
	private RelativeLayout collectionMusicLayout;
	private LinearLayout madeMusicAlbum;
	private LinearLayout madeMusicCard;
	private TextView  makeMusicText;
	private TextView  musicAlbumText;
	private ImageView madeMusicAlbumBtn;
	private ImageView musicAlbumBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymusic);
		// init must run before addListener, because addListener calls setOnClickListener on the
		// fields that init fills.
		init();
		info();
		addListener();
	}

	private void init() {
		makeMusicText = (TextView)findViewById(R.id.mymusic_made_music_album_text);
		musicAlbumText = (TextView)findViewById(R.id.mymusic_music_album_text);
		madeMusicAlbumBtn = (ImageView)findViewById(R.id.mymusic_made_music_album_btn);
		musicAlbumBtn = (ImageView)findViewById(R.id.mymusic_music_album_btn);
		downloadLayout = (RelativeLayout) findViewById(R.id.mymusic_download_layout);
		myMusicListLayout = (RelativeLayout) findViewById(R.id.mymusic_mymusiclist_layout);
		collectionMusicLayout = (RelativeLayout) findViewById(R.id.mymusic_collection_music_layout);
		madeMusicAlbum = (LinearLayout)findViewById(R.id.made_music_album);
		madeMusicCard = (LinearLayout)findViewById(R.id.made_music_card);
	}

	private void info() {

	}

	private void addListener() {
		downloadLayout.setOnClickListener(listener);
		myMusicListLayout.setOnClickListener(listener);
		collectionMusicLayout.setOnClickListener(listener);
		makeMusicText.setOnClickListener(listener);
		musicAlbumText.setOnClickListener(listener);
		madeMusicAlbum.setOnClickListener(listener);
		madeMusicCard.setOnClickListener(listener);
	}
	/**
	 * One listener serves all seven clickable views, and the tapped view's id selects the target
	 * class; the two ImageView buttons are never registered here, so tapping them does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Intent starts with no target and each case sets its class, so every case must
			// set one before the single startActivity call after the switch.
			Intent intent = new Intent();
			switch (v.getId()) {
			// The download entry opens its screen without a login check, unlike every other case
			// below.
			case R.id.mymusic_download_layout:
				//百度统计
				StatService.onEvent(MyMusicActivity.this, "MyDownload", "androidmarket", 1);
				intent.setClass(MyMusicActivity.this, DownloadMusicActivity.class);
				break;
			case R.id.mymusic_mymusiclist_layout:
				//百度统计
				StatService.onEvent(MyMusicActivity.this, "PersonalFM", "androidmarket", 1);
				// When CommonUtils.checkLogin() is false, the user gets the login screen instead
				// of the list and is not forwarded to the list afterwards by this code.
				if(CommonUtils.checkLogin()){
					intent.setClass(MyMusicActivity.this, MyMusicListActivity.class);
				}else{
					intent.setClass(MyMusicActivity.this, KukeLoginActivity.class);
				}
				break;
			case R.id.mymusic_collection_music_layout:
				if (CommonUtils.checkLogin()) {
					intent.setClass(MyMusicActivity.this, CollectionFmActivity.class);
				} else {
					intent.setClass(MyMusicActivity.this, KukeLoginActivity.class);
				}
				break;
			// Two ids share one case, so both the album block and its text label open
			// MadeMusicAlbumActivity.
			case R.id.made_music_album:
			case R.id.mymusic_made_music_album_text:
				if (CommonUtils.checkLogin()) {
					intent.setClass(MyMusicActivity.this, MadeMusicAlbumActivity.class);
				} else {
					intent.setClass(MyMusicActivity.this, KukeLoginActivity.class);
				}
				break;
			// As above, the card block and the album text label both open MusicAlbumActivity.
			case R.id.made_music_card:
			case R.id.mymusic_music_album_text:
				if (CommonUtils.checkLogin()) {
					intent.setClass(MyMusicActivity.this, MusicAlbumActivity.class);
				} else {
					intent.setClass(MyMusicActivity.this, KukeLoginActivity.class);
				}
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
	
	public void onBackPressed() {
		// The dialog shown depends on the playback state: while playing, the choice is between
		// quitting and playing in the background; otherwise it is between cancelling and quitting.
		if(TelmeTixApplication.getInstance().getPlayerEngineInterface().isPlaying()){//正在播放 ， 后台播放
			// Here the left button ("退出") quits the app and the right button ("后台播放") only moves
			// the user to the home screen.
			DialogUtils.OnTwoButtonDialog(MyMusicActivity.this, "提示", "音乐正在播放，是否确定退出？", "退出", "后台播放", new DialogUtils.OnCommonTwoButtonClickListener() {
				@Override
				public void onRightButtonClick() {
					// An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher; the player
					// is not stopped and this activity is not finished, so music keeps playing.
					Intent intent = new Intent(Intent.ACTION_MAIN); 
					intent.addCategory(Intent.CATEGORY_HOME); 
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent); 
					
				}
				
				@Override
				public void onLeftButtonClick() {
					quitApp();
					return;
				}
			}).show();
		}else{
			// In this branch the player is paused before the dialog appears. The button roles are
			// also swapped compared with the playing branch: left is "取消" and does nothing, right
			// is "退出" and quits.
			application.getPlayerEngineInterface().pause();
			DialogUtils.OnTwoButtonDialog(MyMusicActivity.this, "提示", "是否确定退出？", "取消", "退出", new DialogUtils.OnCommonTwoButtonClickListener() {
				@Override
				public void onRightButtonClick() {
					quitApp();
				}
				
				@Override
				public void onLeftButtonClick() {
				}
			}).show();
		}
	}
	
	/**
	 * 停止播放、关闭数据库并回到首页
	 */
	private void quitApp() {
		// The engine is null-checked before stop() is called, so quitting works even if no player
		// engine was ever created.
		if (TelmeTixApplication.getInstance().getPlayerEngineInterface() != null) {
			TelmeTixApplication.getInstance().getPlayerEngineInterface().stop();
		}
		
		// All three databases owned by the application are closed here, so any later use of them
		// within the same process depends on their helpers reopening them.
		application.getCollectedFMListDBUtils().closeDB();
		application.getCollectedMusicListDBUtils().closeDB();
		application.getDownloadDBUtils().closeDB();
		
		Intent intent = new Intent();
		intent.setClass(MyMusicActivity.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
		// task, and finish() also removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause(){
		// This is paired with StatService.onResume in onResume, so the statistics service sees
		// both the start and the end of each visit to this screen.
		super.onPause();
		//百度统计
		StatService.onPause(MyMusicActivity.this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		//百度统计
		StatService.onResume(MyMusicActivity.this);
	}
}

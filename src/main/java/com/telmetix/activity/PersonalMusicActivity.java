/*
 * Shows the user's collected songs, lets them play the list, and lets them remove songs from it in
 * bulk. On start it binds the views and fills the list, either from the list already cached on the
 * application or by fetching it through KukeManager and then mirroring it into the local database
 * on a worker thread. Edit mode tracks the chosen rows in selectedMap and cancelCollectList, and
 * the select-all image and the count label are kept in step with them. Removing songs deletes them
 * from the database on a worker thread, posts REFRESH_VIEW so the main thread reloads the list and
 * leaves edit mode, and sends the song codes to the server. Playback started here marks the
 * application's play source as 4, and the player listener then refreshes the rows whenever the
 * track changes.
 */
package com.telmetix.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.PersonalMusicListAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.mediaplayer.KKTrack;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人音乐列表
 */
public class PersonalMusicActivity extends BaseActivity {
	private LinearLayout titleBackBtn; // 左上角返回按钮
	private TextView titleNameText; // 标题文字
	private ListView musicListView; // 列表
	private RelativeLayout bottomLayout; // 底部layout
	private RelativeLayout titleLayout; // 导航layout
	private RelativeLayout btnLayout; // 播放、编辑按钮layout
	private RelativeLayout editBtnLayout; // 编辑状态下的导航layout
	private Button playAllBtn; // 播放全部按钮
	private Button editBtn; // 编辑按钮
	private TextView musicNumText; // 所收藏歌曲的总数
	private ImageView selectAllImg; // 全选按钮
	private TextView cancelSelectedText; // 取消选择或者全选文字
	private TextView closeText; // 关闭按钮
	private ImageView cancelCollectImg; // 取消收藏按钮
	private TextView cancelCollectText; // 取消收藏文字
	private PersonalMusicListAdapter adapter; // 音乐列表适配器
	private AnimationDrawable anim = null;
	/**
	 * True while the edit bar is shown; initEditView only acts when it is false, and initView only
	 * acts when it is true.
	 */
	public boolean isEdit = false; // 是否是编辑状态
	// 存放选择状态的HashMap
	public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	/**
	 * Songs chosen for removal in edit mode, kept in step with selectedMap. Its size drives the
	 * "取消收藏(n)" label and the state of the select-all image.
	 */
	private List<MusicInfo> cancelCollectList = new ArrayList<MusicInfo>(); // 取消收藏的音乐列表
	private TelmeTixApplication application = TelmeTixApplication.getInstance(); // app
	/**
	 * Points at application.collectedMusicInfoList after getDBCollectedMusicList or REFRESH_VIEW,
	 * so row positions here match the adapter rows and the selectedMap keys.
	 */
	private List<MusicInfo> musicList = new ArrayList<MusicInfo>(); // 音乐列表
	// 刷新UI
	public static final int REFRESH_VIEW = 0;
	// 刷新播放中的UI
	public static final int REFRESH_PLAYING_VIEW = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		this.setContentView(R.layout.personal_music);
		
		// 初始化控件
		init();
		info();
	}
	
	private void info(){
		// The flag becomes true after a successful fetch, so a later visit reuses the cached
		// application list and skips the network call.
		if (application.getCollectMusicListFlag) {
			getDBCollectedMusicList(); // 获取本地数据库收藏的歌曲列表
		} else {
			getCollectedMusicList(); // 获取收藏的歌曲列表
		}
		
		// startPlayMusic sets the source to 4, so the player listener is registered only when
		// playback was started from this list.
		if (TelmeTixApplication.getInstance().currentPlayingFMFrom == 4) {
			initMusic();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		titleBackBtn = (LinearLayout) findViewById(R.id.title_back_layout);
		titleNameText = (TextView)findViewById(R.id.title_text);
		musicListView = (ListView)findViewById(R.id.personal_music_listview);
		titleLayout = (RelativeLayout)findViewById(R.id.personal_music_title_layout);
		btnLayout = (RelativeLayout)findViewById(R.id.btn_layout);
		editBtnLayout = (RelativeLayout)findViewById(R.id.edit_btn_layout);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		playAllBtn = (Button)findViewById(R.id.personal_music_play_all_btn);
		editBtn = (Button)findViewById(R.id.personal_music_edit_btn);
		musicNumText = (TextView)findViewById(R.id.personal_music_num);
		selectAllImg = (ImageView)findViewById(R.id.select_all_img);
		cancelSelectedText = (TextView)findViewById(R.id.select_all_text);
		closeText = (TextView)findViewById(R.id.close_text);
		cancelCollectImg = (ImageView)findViewById(R.id.cancel_collect_img);
		cancelCollectText = (TextView)findViewById(R.id.cancel_collect_text);
		
		titleNameText.setText(getResources().getString(R.string.personal_music));
		titleBackBtn.setOnClickListener(listener);
		editBtn.setOnClickListener(listener);
		closeText.setOnClickListener(listener);
		selectAllImg.setOnClickListener(listener);
		cancelCollectImg.setOnClickListener(listener);
		playAllBtn.setOnClickListener(listener);
		
		// 初始化音乐选择状态列表
		for (int i=0; i<100; i++) {
			// Presets positions 0 to 99 as unselected. A position of 100 or higher has no entry,
			// and changeSelectedList then treats the null as unselected through
			// Boolean.TRUE.equals.
			selectedMap.put(i, false);
		}
		cancelCollectList.clear();
		// The adapter starts on the empty list, and getDBCollectedMusicList hands it the real list
		// through setData.
		adapter = new PersonalMusicListAdapter(this, musicList);
		musicListView.setAdapter(adapter);
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so worker threads can post
	 * REFRESH_VIEW here to update views safely.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新UI
			case REFRESH_VIEW:
				application.currentCollectMusicInfo = null;
				cancelCollectList.clear();
				// The worker thread replaced the application list with a fresh read from the
				// database, so musicList must be pointed at the new object before initView passes
				// it to the adapter.
				musicList = application.collectedMusicInfoList;
				initView();
				break;
			case REFRESH_PLAYING_VIEW:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// 获取本地收藏的歌曲列表
	private void getDBCollectedMusicList() {
		// Creates an empty list when nothing has been fetched yet, so that size() and setData
		// below never see null.
		if (application.collectedMusicInfoList == null) {
			application.collectedMusicInfoList = new ArrayList<MusicInfo>();
		}
		musicList = application.collectedMusicInfoList;
		adapter.setData(musicList);
		adapter.notifyDataSetChanged();
		// With 12 songs this shows the total string, then 12, then the music_num string.
		musicNumText.setText(getResources().getString(R.string.total)
				+ musicList.size()
				+ getResources().getString(R.string.music_num));
	}

	/**
	 * 获取收藏的歌曲
	 */
	private void getCollectedMusicList() {
		// When the request succeeds, the result is stored on the application, the flag is set and
		// the list is shown. When it fails, a network error dialog appears and the flag is
		// cleared, so the next visit fetches again.
		KukeManager.getCollectedMusicList(this, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						if (object != null && object.isSuccess()) {
							List<MusicInfo> collectedMusicInfo = (List<MusicInfo>) object
									.getObject();
							application.collectedMusicInfoList = collectedMusicInfo;
							application.getCollectMusicListFlag = true;
							getDBCollectedMusicList();
						} else {
							DialogUtils
									.info(PersonalMusicActivity.this,
											getResources()
													.getString(
															R.string.internet_error),
											null);
							application.getCollectMusicListFlag = false;
						}
						// The database is rewritten whenever a non-empty list is in memory or the
						// fetch succeeded. A successful empty result therefore also clears the
						// stored songs.
						if ((application.collectedMusicInfoList != null && application.collectedMusicInfoList.size() > 0)
								|| application.getCollectMusicListFlag) {
							saveCollectedMusicList();
						}
					}
				});
	}

	// 保存本地收藏的歌曲列表
	private void saveCollectedMusicList() {
		// Runs the database rewrite off the UI thread.
		new Thread(saveCollectedMusicListRunnable).start();
	}

	// 保存本地收藏的歌曲列表的线程
	Runnable saveCollectedMusicListRunnable = new Runnable() {
		@Override
		public void run() {
			// Deleting everything before adding replaces the stored set, so repeated saves never
			// duplicate rows.
			collectedMusicListDBUtils.deleteAllCollectedMusic();
			if (application.collectedMusicInfoList != null
					&& application.collectedMusicInfoList.size() > 0)
				collectedMusicListDBUtils
						.addMusicList(application.collectedMusicInfoList);
			// Rereads from the database, so the application then holds a new list object that
			// musicList does not point to until getDBCollectedMusicList or REFRESH_VIEW runs.
			application.collectedMusicInfoList = collectedMusicListDBUtils
					.getCollectedMusicList();
		}
	};

	/**
	 * 初始化编辑状态下的view
	 */
	private void initEditView() {
		// Entering edit mode always starts with nothing selected and the label showing "取消收藏(0)".
		if (!isEdit) {
			for (int i = 0; i < 100; i++) {
				selectedMap.put(i, false);
			}
			cancelCollectList.clear();
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));
			titleLayout.setVisibility(View.GONE);
			editBtnLayout.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			isEdit = true;
			adapter.notifyDataSetChanged();
			cancelCollectText.setText("取消收藏("+cancelCollectList.size()+")");
		} else {
			return;
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		if (isEdit) {
			for (int i = 0; i < 100; i++) {
				selectedMap.put(i, false);
			}
			cancelCollectList.clear();
			titleLayout.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			editBtnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			isEdit = false;
			// setData is needed because musicList may now be a different object from the one the
			// adapter holds.
			adapter.setData(musicList);
			adapter.notifyDataSetChanged();
			musicNumText.setText(getResources().getString(R.string.total)
					+ musicList.size()
					+ getResources().getString(R.string.music_num));
		} else {
			return;
		}
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_layout: // 返回
				onBackPressed();
				break;
			case R.id.personal_music_play_all_btn: // 播放全部按钮
				// An empty or null list only shows a toast. Nothing is handed to the player.
				if (musicList == null || musicList.size() == 0) {
					Toast.makeText(PersonalMusicActivity.this, getResources().getString(R.string.playlist_null), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Always starts from the first song; startPlayMusic plays
				// application.collectedMusicInfoList, not musicList.
				startPlayMusic(0);
				break;
			case R.id.personal_music_edit_btn: // 编辑
				// Edit mode is not offered when there are no songs to select.
				if (musicList == null || musicList.size() == 0) {
					return;
				}
				
				initEditView();
				break;
			case R.id.close_text: // 取消
				initView();
			case R.id.select_all_img: // 全选或者取消全选
					selectAllMusic();
				break;
			case R.id.cancel_collect_img: // 执行取消收藏
				cancelCollectedMusic();
				break;
			}
		}

	};

	/**
	 * 将选择到的音乐放入取消收藏列表中
	 * 
	 * @param position
	 */
	public void changeSelectedList(int position) {
		// Toggles the row. The MusicInfo at that position is added to or removed from
		// cancelCollectList, and contains keeps the list free of duplicates.
		if (Boolean.TRUE.equals(selectedMap.get(position))) {
			selectedMap.put(position, false);
			if (cancelCollectList.contains(musicList.get(position))) {
				cancelCollectList.remove(musicList.get(position));
			}
		} else {
			selectedMap.put(position, true);
			if (!cancelCollectList.contains(musicList.get(position))) {
				cancelCollectList.add(musicList.get(position));
			}
		}

		adapter.notifyDataSetChanged();

		cancelCollectText.setText("取消收藏("+cancelCollectList.size()+")");
		// For example, with 3 songs and 2 already chosen, choosing the third gives 3 == 3, so the
		// image switches to checked and the text to cancel-select-all.
		if (cancelCollectList.size() == musicList.size()) {
			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(
					R.string.cancel_select_all));
		} else {
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));
		}
	}

	// 全选与取消全选
	private void selectAllMusic() {
		// If every song is already chosen, this clears the selection. Otherwise it selects every
		// position.
		if (cancelCollectList.size() == musicList.size()) {
			for (int i = 0; i < musicList.size(); i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}

			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));
		} else {
			// Clearing first avoids duplicates. With 2 of 5 chosen, the list ends at 5 entries,
			// not 7.
			cancelCollectList.clear();
			for (int i = 0; i < musicList.size(); i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(musicList.get(i));
			}
			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(
					R.string.cancel_select_all));
		}
		
		adapter.notifyDataSetChanged();
		
		cancelCollectText.setText("取消收藏("+cancelCollectList.size()+")");
	}

	// 执行取消收藏歌曲Runnable
	Runnable deleteMusicCollectThread = new Runnable() {
		@Override
		public void run() {
			// Removes the chosen songs from the database, then reloads the application list from
			// the stored rows.
			collectedMusicListDBUtils.deleteMusicInfos(cancelCollectList);
			application.collectedMusicInfoList = collectedMusicListDBUtils.getCollectedMusicList();
			// Views may not be touched from this worker thread, so the refresh is handed to the
			// main-thread handler.
			Message msg = new Message();
			msg.what = REFRESH_VIEW;
			handler.sendMessage(msg);
		}
	};

	// 执行取消收藏
	private void cancelCollectedMusic() {
		// Without a network, nothing is removed either locally or on the server.
		if (!CommonUtils.checkNetwork(this)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.internet_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// An empty selection just leaves edit mode and reloads the list from the application.
		if (cancelCollectList == null || cancelCollectList.size() == 0) {
			application.currentCollectMusicInfo = null;
			cancelCollectList.clear();
			musicList = application.collectedMusicInfoList;
			initView();
			return;
		}
		
		Toast.makeText(
				PersonalMusicActivity.this,
				getResources().getString(
						R.string.cancel_collect_success),
				Toast.LENGTH_SHORT).show();
		new Thread(deleteMusicCollectThread).start();
		// Joins the codes of the chosen songs with "|". For example, codes A1 and B2 give "A1|B2".
		String lcodes = "";
		MusicInfo info;
		for (int i = 0; i < cancelCollectList.size(); i++) {
			info = cancelCollectList.get(i);
			if (i == 0) {
				lcodes = info.getLcode();
			} else {
				lcodes += "|" + info.getLcode();
			}
		}

		String[] params = { "", lcodes };
		KukeManager.cancelCollcetSingleMusic(PersonalMusicActivity.this,
				params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						if (object != null) {
							if (object.isSuccess()) {
								// 取消收藏成功
							} else {
								// 取消收藏失败
							}
						}
					}
				});
	}

	/**
	 * 开始个人音乐列表播放音乐
	 * 
	 * @param position 播放的音乐位置
	 */
	public void startPlayMusic(int position) {
		// Playback works on the application's list, and the source value 4 set here is the one
		// info() checks when deciding whether to register the player listener.
		application.musicList = application.collectedMusicInfoList;
		application.currentPlayingFMFrom = 4;
		application.currentPlayMusicPosition = position;
		TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), null, application.musicList, application.currentPlayMusicPosition);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示播放的图片
	 * 
	 * @param img 显示播放的图片
	 */
	public void startPlayingImg(ImageView img) {
		// Loads the animation resource as the image background and loops it. If it is already
		// running, it is stopped first so that it restarts from the first frame.
		img.setVisibility(View.VISIBLE);
		img.setBackgroundResource(R.anim.is_playing_anim);
		anim = (AnimationDrawable) img.getBackground();
		anim.setOneShot(false);

		if (anim.isRunning()) {
			anim.stop();
		}
		anim.start();
	}
	
	private void initMusic(){
		// Replaces whatever player listener the application held before with this activity's
		// listener.
		TelmeTixApplication.getInstance().setPlayerEngineListener(mPlayerEngineListener);
	}
	
	// 播放器监听
	private PlayerEngListener mPlayerEngineListener = new PlayerEngListener() {
		@Override
		public void onStop() {
		}

		@Override
		public void onProgress(int position, int duration) {
		}

		@Override
		public void onPause() {
		}

		@Override
		public boolean onStart() {
			return true;
		}

		@Override
		public void onError(String error) {
		}

		// Only a track change triggers work: the rows are redrawn. The other callbacks do nothing,
		// and onStart returns true.
		@Override
		public void onChanged(KKTrack track) {
			Log.i("", "onChanged");
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onBuffering(int percentage) {
		}
	};
	
	@Override
	public void onResume() {
		// Redraws the rows every time the screen comes back to the foreground, so it picks up
		// playback or list changes made elsewhere.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
}

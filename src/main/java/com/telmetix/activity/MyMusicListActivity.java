/*
 * Lists the user's collected music categories fetched from the server and lets the user create a
 * category, delete one, open one, or play all of its songs. info builds the adapter and starts the
 * fetch, and its callback replaces infoList. info runs again after each successful create or
 * delete and on every onResume, so on first launch both onCreate and onResume issue a fetch.
 * Playing a category starts a worker thread that reads its songs from the local collected-music
 * database and removes duplicates. The thread then posts PLAY_MUSIC to the handler, so that
 * playback is set up on the UI thread.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.MusicListActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.StringUtil;

import java.util.List;

public class MyMusicListActivity extends BaseActivity {
	private LinearLayout backLayout;
	private ImageView addButton;
	private ListView listView;
	private MusicListActivityAdapter adapter;
	/**
	 * infoList is null until a fetch returns a non-empty list. A later successful but empty result
	 * keeps the previous list.
	 */
	private List<MusicTypeInfo> infoList;
	/**
	 * showDetailDialog sets typeInfo, and both the worker runnable and the delete callback read
	 * it. It therefore always holds the category that was picked last in the dialog.
	 */
	private MusicTypeInfo typeInfo;
	/**
	 * This flag comes from the launching intent and decides whether tapping a row opens
	 * PrivateFMActivity or CollectedMusicActivity.
	 */
	private boolean isFromMadeMusicAlbum = false;

	private static final int PLAY_MUSIC = 0;
	private List<MusicInfo> musicInfoList;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there even though the message is sent from the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PLAY_MUSIC:
				// Playback always starts from the first song of the deduplicated list.
				startPlayMusic(0);
				break;
			default:
				break;
			}
		};
	};
	Runnable getCollectMusicListRunnable = new Runnable() {
		@Override
		public void run() {
			// The database read runs on the worker thread, keyed by the id of the category chosen
			// in the detail dialog.
			musicInfoList = application.getCollectedMusicListDBUtils().getMusicListByType(typeInfo.getId());
			//去除重复的歌曲
			for(int i=0; i<musicInfoList.size(); i++){
				MusicInfo info=musicInfoList.get(i);
				for(int j=i+1; j<musicInfoList.size(); j++){
					MusicInfo info2=musicInfoList.get(j);
					//判断是否相同
					if(!info.getLcode().equals(info2.getLcode()))
						continue;
					if(!info.getItemCode().equals(info2.getItemCode()))
						continue;
					
					musicInfoList.remove(j);
					// After a removal, the following items shift down one slot, so j is
					// decremented to re-examine the same index; without this, back-to-back
					// duplicates would be skipped.
					j--;//相当于不变化
				}
			}
			// musicInfoList is written on the worker thread and then read in startPlayMusic on the
			// UI thread once this message is handled.
			Message msg = new Message();
			msg.what = PLAY_MUSIC;
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		init();
		info();
		addListener();
	}

	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		addButton = (ImageView) findViewById(R.id.music_list_add);
		listView = (ListView) findViewById(R.id.music_list_listview);
	}

	private void info() {
		// The adapter is built with the current infoList (null on the very first call) and
		// receives the data when the fetch callback runs.
		adapter = new MusicListActivityAdapter(this, infoList);
		listView.setAdapter(adapter);
		getCollectedTypeList();
		isFromMadeMusicAlbum = getIntent().getBooleanExtra("isFromMadeMusicAlbum", false);
	}

	private void getCollectedTypeList() {
		String[] params = new String[] {};
		KukeManager.getCollectedTypeList(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				// A null or unsuccessful result shows the generic internet-error dialog and leaves
				// the list as it was.
				if (object != null && object.isSuccess()) {
					List<MusicTypeInfo> typeList = (List<MusicTypeInfo>) object.getObject();
					if (typeList != null && typeList.size() > 0) {
						infoList = typeList;
					}
					// setData runs even when the new list was empty, which re-applies the previous
					// infoList.
					adapter.setData(infoList);
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.oneButtonDialog(MyMusicListActivity.this, getResources().getString(R.string.internet_error), null);
				}
			}

		});
	}

	private void addListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCreateTypeDialog();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(arg2);
			}
		});
	}

	public void showDetailDialog(int position) {
		typeInfo = infoList.get(position);
		// Position 0 is handled specially: it gets the dialog variant without delete and
		// showDeleteBtn false, while every other row gets the full dialog with showDeleteBtn true.
		boolean showDeleteBtn = position == 0 ? false : true;
		if(position == 0){
			//对0编号的特殊处理
			DialogUtils.showMusicTypeDetailDialogWithNoDelDialog(this, typeInfo.getName(), showDeleteBtn, new DialogUtils.MusicDetailBtnListener() {

				@Override
				public void onPlay() {
					// 听歌
					getMusicList();
				}

				@Override
				public void onDelete() {
					// 删除
					deleteMusicType(typeInfo);
				}
			});
		}else{
			DialogUtils.showMusicTypeDetailDialog(this, typeInfo.getName(), showDeleteBtn, new DialogUtils.MusicDetailBtnListener() {
	
				@Override
				public void onPlay() {
					// 听歌
					getMusicList();
				}
	
				@Override
				public void onDelete() {
					// 删除
					deleteMusicType(typeInfo);
				}
			});
		}
	}

	private void showCreateTypeDialog() {
		DialogUtils.showCreateMusicAlbumDialog(this, new DialogUtils.OnCreateMusicAlbumListener() {

			@Override
			public void onCreateMusicAlbumConfirmClick(String name) {
				createMusicListType(name);
			}

			@Override
			public void onCreateMusicAlbumCancelClick() {

			}
		});
	}

	/**
	 * The typed name is sent as the only parameter. On success a toast appears and info()
	 * refetches the list. On failure the server's error message is shown if it is non-empty,
	 * otherwise the generic internet error.
	 */
	private void createMusicListType(String name) {
		String[] params = new String[] { name };
		KukeManager.addCollectType(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					Toast.makeText(MyMusicListActivity.this, getResources().getString(R.string.create_success), Toast.LENGTH_SHORT).show();
					info();
				} else if (object != null && !object.isSuccess()) {
					String errorMsg = object.getErrorMessage();
					if (StringUtil.isNullString(errorMsg)) {
						DialogUtils.oneButtonDialog(MyMusicListActivity.this, getResources().getString(R.string.internet_error), null);
					} else {
						DialogUtils.oneButtonDialog(MyMusicListActivity.this, errorMsg, null);
					}
				} else {
					DialogUtils.oneButtonDialog(MyMusicListActivity.this, getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	private void deleteMusicType(MusicTypeInfo info) {
		// The category is deleted by its id. The callback follows the same success and error
		// pattern as category creation.
		String[] params = new String[] { info.getId() };
		KukeManager.deleteCollectType(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					Toast.makeText(MyMusicListActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					info();
				} else if (object != null && !object.isSuccess()) {
					String errorMsg = object.getErrorMessage();
					if (StringUtil.isNullString(errorMsg)) {
						DialogUtils.oneButtonDialog(MyMusicListActivity.this, getResources().getString(R.string.internet_error), null);
					} else {
						DialogUtils.oneButtonDialog(MyMusicListActivity.this, errorMsg, null);
					}
				} else {
					DialogUtils.oneButtonDialog(MyMusicListActivity.this, getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	/**
	 * This overload takes the row position and passes the selected MusicTypeInfo as the
	 * "musictypeinfo" extra; it then calls the two-argument startActivity(intent, false).
	 */
	private void startActivity(int position) {
		MusicTypeInfo info = infoList.get(position);
		Intent intent = new Intent();
		if(isFromMadeMusicAlbum){
			intent.setClass(MyMusicListActivity.this, PrivateFMActivity.class);
		}else{
			intent.setClass(MyMusicListActivity.this, CollectedMusicActivity.class);
		}
		intent.putExtra("musictypeinfo", info);
		startActivity(intent, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen refetches the category list, so changes made in screens
		// opened from here appear on return.
		info();
	}

	private void getMusicList() {
		// A new thread is started on each play request, so repeated taps can run several reads at
		// once, all writing musicInfoList.
		new Thread(getCollectMusicListRunnable).start();
	}

	private void startPlayMusic(int position) {
		//百度统计
		StatService.onEvent(MyMusicListActivity.this, "PlayPersonalFM", "androidmarket", 1);
		// For an empty category the user sees a "no songs to play" toast, and the application's
		// playback state is left untouched.
		if (musicInfoList.isEmpty()) {
			Toast.makeText(this, "没有可播放歌曲", Toast.LENGTH_SHORT).show();
		} else {
			// The song list, the source value 4 and the start position are stored on the
			// application before playFm reads them back, together with currentFmInfo.
			application.musicList = musicInfoList;
			application.currentPlayingFMFrom = 4;
			application.currentPlayMusicPosition = position;
			TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), application.currentFmInfo, application.musicList, application.currentPlayMusicPosition);
			adapter.notifyDataSetChanged();
		}
	}

}

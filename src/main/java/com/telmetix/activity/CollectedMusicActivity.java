/*
 * Shows the user's collected tracks for one music type, lets them play one track or the whole
 * list, and lets them pick tracks in an edit mode and remove them from the collection. On start
 * the list comes either straight from the local collected-music table or, when the application
 * flag says that table is not yet filled, from a server request whose result replaces the table
 * before it is read. Reads and deletes run on worker threads that report back through the handler:
 * GET_MUSICLIST_BY_TYPE starts a fresh read and REFRESH_LISTVIEW pushes the read list into the
 * adapter on the main thread. Edit mode is tracked by isEdit, selectedMap and cancelCollectList,
 * which initEditView, initView, selectAllMusic and changeSelectedList keep in step.
 */
package com.telmetix.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.telmetix.adapter.CollectedMusicActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectedMusicActivity extends BaseActivity {
	// fields for title_layout
	private TextView titleName;
	private LinearLayout backLayout;

	// fields for body_layout
	private Button playAll;
	private Button editAll;
	private TextView musicNumText;
	private ListView musicListView;
	private CollectedMusicActivityAdapter adapter;
	private RelativeLayout titleLayout;
	private RelativeLayout btnLayout;

	// fields for edit_layout views
	private RelativeLayout editBtnLayout;
	private ImageView selectAllImg;
	private TextView cancelSelectedText;
	private TextView closeText;

	private RelativeLayout bottomLayout;
	private ImageView cancelCollectImg;
	private TextView cancelCollectText;

	// fields for foot view
	private TextView footMusicCount;

	/**
	 * True while the list is in multi-select edit mode; row clicks then toggle selection instead
	 * of playing.
	 */
	public boolean isEdit = false;
	/**
	 * Selection flag per row position in musicInfoList; rebuilt with all entries false whenever
	 * edit mode is entered or left.
	 */
	public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	/**
	 * Tracks currently picked for removal; its size drives the delete label and, compared with the
	 * list size, the select-all state.
	 */
	public List<MusicInfo> cancelCollectList = new ArrayList<MusicInfo>();

	// / 传入参数、动画对象、集合抬头值
	private MusicTypeInfo typeInfo;
	private AnimationDrawable anim = null;
	private List<MusicInfo> musicInfoList;
	/**
	 * Raw list from the last server fetch, kept so the save thread can write it into the local
	 * table.
	 */
	private List<MusicInfo> collectedMusicInfo;

	private static final int REFRESH_LISTVIEW = 0;
	private static final int GET_MUSICLIST_BY_TYPE = 1;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views; worker threads only post messages to it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				// initView only acts when still in edit mode, so after a removal it leaves edit
				// mode and clears the stale selection before the new list is shown.
				initView();
				adapter.setData(musicInfoList);
				adapter.notifyDataSetChanged();
				footMusicCount.setText("共" + musicInfoList.size()+ "首");
				break;
			case GET_MUSICLIST_BY_TYPE:
				new Thread(getCollectMusicListRunnable).start();
				break;
			default:
				break;
			}
		}
	};

	Runnable getCollectMusicListRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread; musicInfoList is replaced here and only shown once
			// REFRESH_LISTVIEW reaches the handler.
			musicInfoList = application.getCollectedMusicListDBUtils()
					.getMusicListByType(typeInfo.getId());
			
			// Drops later entries that repeat an earlier lcode and item code pair, keeping the
			// first. For [A1, B2, A1] at i=0 the match at j=2 is removed and j steps back so the
			// shifted index is not skipped, leaving [A1, B2].
			for (int i = 0; i < musicInfoList.size(); i++) {
				MusicInfo info = musicInfoList.get(i);
				for (int j = i+1; j < musicInfoList.size(); j++) {
					MusicInfo nextInfo = musicInfoList.get(j);
					if (info.getLcode().equals(nextInfo.getLcode()) && info.getItemCode().equals(nextInfo.getItemCode())) {
						musicInfoList.remove(j);
						j--;
					}
				}
			}

			Message msg = new Message();
			msg.what = REFRESH_LISTVIEW;
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_music);
		init();
		info();
		addListener();
	}

	private void init() {
		titleName = (TextView) findViewById(R.id.download_title_name);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);

		playAll = (Button) findViewById(R.id.download_music_button_playall);
		editAll = (Button) findViewById(R.id.download_music_button_editall);
		musicNumText = (TextView) findViewById(R.id.download_music_button_count);
		musicListView = (ListView) findViewById(R.id.download_music_list);

		titleLayout = (RelativeLayout) findViewById(R.id.personal_music_title_layout);
		btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);

		editBtnLayout = (RelativeLayout) findViewById(R.id.edit_btn_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

		selectAllImg = (ImageView) findViewById(R.id.select_all_img);
		cancelSelectedText = (TextView) findViewById(R.id.select_all_text);
		closeText = (TextView) findViewById(R.id.close_text);

		cancelCollectImg = (ImageView) findViewById(R.id.cancel_collect_img);
		cancelCollectText = (TextView) findViewById(R.id.cancel_collect_text);

		backLayout.setOnClickListener(listener);
		editAll.setOnClickListener(listener);
		closeText.setOnClickListener(listener);
		selectAllImg.setOnClickListener(listener);
		cancelCollectImg.setOnClickListener(listener);
		playAll.setOnClickListener(listener);

		addListener();

		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_download_music_footview, null);
		footMusicCount = (TextView) view
				.findViewById(R.id.download_music_footview_text);
		musicListView.addFooterView(view);
	}

	/**
	 * Reads the music type from the intent and starts loading; the adapter is built before any
	 * list arrives, and the handler later hands it the list through setData.
	 */
	private void info() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("musictypeinfo")) {
			typeInfo = (MusicTypeInfo) bundle.get("musictypeinfo");
		}

		if (typeInfo != null) {
			titleName.setText(typeInfo.getName());
		}

		// When the flag is set the local table is read directly; otherwise the server list is
		// fetched first, saved, and then read back through GET_MUSICLIST_BY_TYPE.
		if (application.getCollectMusicListFlag) {
			new Thread(getCollectMusicListRunnable).start();
		} else {
			getCollectedMusicList();
		}

		adapter = new CollectedMusicActivityAdapter(this, musicInfoList);
		musicListView.setAdapter(adapter);
		footMusicCount.setText("共0首");
	}

	private void addListener() {
		backLayout.setOnClickListener(listener);
		playAll.setOnClickListener(listener);
		editAll.setOnClickListener(listener);

		musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer added in init sits at position musicInfoList.size(), so clicks on it
				// or beyond are ignored.
				if (musicInfoList != null && position >= musicInfoList.size()) {
					return;
				}
				if (isEdit) {
					changeSelectedList(position);
				} else {
					startPlayMusic(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Enters edit mode: every row starts unselected, the title and button bars are swapped for the
	 * edit bar and the bottom delete bar, and the delete label shows a count of zero.
	 */
	private void initEditView() {
		if (!isEdit) {
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, false);
			}
			cancelCollectList.clear();

			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(R.string.select_all));

			titleLayout.setVisibility(View.GONE);
			editBtnLayout.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);

			isEdit = true;
			adapter.notifyDataSetChanged();
			cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");
		}
	}

	/**
	 * Leaves edit mode, undoing what initEditView set up, and refreshes both count labels with the
	 * current list size.
	 */
	private void initView() {
		if (isEdit) {
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, false);
			}
			cancelCollectList.clear();

			titleLayout.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			editBtnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			isEdit = false;
			adapter.notifyDataSetChanged();
			musicNumText.setText(getResources().getString(R.string.total) + musicInfoList.size() + getResources().getString(R.string.music_num));
			footMusicCount.setText(getResources().getString(R.string.total) + musicInfoList.size() + getResources().getString(R.string.music_num));
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.download_music_button_playall:
				startPlayMusic(0);
				break;
			case R.id.download_music_button_editall:
				// Edit mode is only entered when there is at least one track.
				if (musicInfoList ==null || musicInfoList.size() == 0){}else{initEditView();}
				break;
			case R.id.close_text:
				initView();
			case R.id.select_all_img:
				selectAllMusic();
				break;
			case R.id.cancel_collect_img:
				cancelCollect();
				break;
			}
		}
	};

	private void selectAllMusic() {
		// A full selection toggles to none; anything less, including a partial one, becomes a full
		// selection. With 5 tracks and 2 picked, the list is cleared and all 5 are added, so none
		// appears twice.
		if (cancelCollectList.size() == musicInfoList.size()) {
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(R.string.select_all));
		} else {
			cancelCollectList.clear();
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(musicInfoList.get(i));
			}
			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(R.string.cancel_select_all));
		}
		adapter.notifyDataSetChanged();
		cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");
	}

	/**
	 * Toggles one row, keeps cancelCollectList free of duplicates through the contains checks,
	 * then sets the select-all icon and text from whether every row is now picked.
	 */
	public void changeSelectedList(int position) {
		if (selectedMap.get(position)) {
			selectedMap.put(position, false);
			if (cancelCollectList.contains(musicInfoList.get(position))) {
				cancelCollectList.remove(musicInfoList.get(position));
			}
		} else {
			selectedMap.put(position, true);
			if (!cancelCollectList.contains(musicInfoList.get(position))) {
				cancelCollectList.add(musicInfoList.get(position));
			}
		}
		adapter.notifyDataSetChanged();
		cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");

		if (cancelCollectList.size() == musicInfoList.size()) {
			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(R.string.cancel_select_all));
		} else {
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(R.string.select_all));
		}
	}

	/**
	 * Removes the picked tracks both locally and on the server; the local delete thread then
	 * triggers a reload of the list.
	 */
	private void cancelCollect() {
		if (cancelCollectList == null|| cancelCollectList.size() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.please_choose_delete_item),
					Toast.LENGTH_SHORT).show();
		} else {
			String ids = "";
			// Joins the lcodes of the picked tracks with '|', so picks with lcodes a, b and c give
			// a|b|c.
			for (int i = 0; i < cancelCollectList.size(); i++) {
				if (i == 0) {
					ids = cancelCollectList.get(i).getLcode();
				} else {
					ids += "|" + cancelCollectList.get(i).getLcode();
				}
			}
			
			new Thread(cancelCollectMusicRunnable).start();
			
			// The server request carries the type id and the joined lcodes; its callback does
			// nothing, so the screen updates only from the local delete and reload.
			String[] params = { typeInfo.getId(), ids };
			KukeManager.cancelCollcetSingleMusic(this, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {

						@Override
						public void refereshView(ResultInfo object) {
						}
					});
		}
	}
	
	Runnable cancelCollectMusicRunnable = new Runnable() {
		
		@Override
		public void run() {
			application.getCollectedMusicListDBUtils().deleteMusicInfos(cancelCollectList);
			Message msg = new Message();
			msg.what = GET_MUSICLIST_BY_TYPE;
			handler.sendMessage(msg);
		}
	};

	private void getCollectedMusicList() {
		KukeManager.getCollectedMusicList(this, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// When logged out the flag is cleared and nothing is saved or reloaded, so
						// the list keeps whatever the adapter was built with.
						if (!CommonUtils.checkLogin()) {
							application.getCollectMusicListFlag = false;
						} else {
							if (object != null && object.isSuccess()) {
								collectedMusicInfo = (List<MusicInfo>) object.getObject();
								application.getCollectMusicListFlag = true;
							} else {
								application.getCollectMusicListFlag = false;
							}
							// Saving is skipped only when there is no fetched list and the fetch
							// did not succeed; otherwise the save thread runs and ends with a
							// reload.
							if ((collectedMusicInfo == null || collectedMusicInfo.size() <= 0) && !application.getCollectMusicListFlag){
							}else{
								new Thread(saveCollectedMusicListRunnable).start();
							}
						}
					}
		});
	}

	Runnable saveCollectedMusicListRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The table is wiped before adding so it mirrors the latest server list; an empty
			// fetch leaves it empty.
			application.getCollectedMusicListDBUtils().deleteAllCollectedMusic();
			if (collectedMusicInfo != null && collectedMusicInfo.size() >0) {
				application.getCollectedMusicListDBUtils().addMusicList(collectedMusicInfo);
			}
			Message msg = new Message();
			msg.what = GET_MUSICLIST_BY_TYPE;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Publishes the list and start position to the application and asks its play helper to play
	 * from there, passing a null current FM info.
	 */
	private void startPlayMusic(int position){
		if (musicInfoList == null || musicInfoList.isEmpty()) {
			Toast.makeText(CollectedMusicActivity.this, "没有可播放歌曲", Toast.LENGTH_SHORT).show();
		}else{
			application.currentFmInfo= null;
			application.musicList = musicInfoList;
			application.currentPlayingFMFrom = 4;
			application.currentPlayMusicPosition = position ;
			TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), application.currentFmInfo,
					application.musicList, application.currentPlayMusicPosition);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the view with the looping playing animation; a running animation is stopped first
	 * because AnimationDrawable.start does nothing while it is already running, so this makes the
	 * animation restart from its first frame.
	 */
	public void startPlayingImg(ImageView view) {
		view.setVisibility(View.VISIBLE);
		view.setBackgroundResource(R.anim.is_playing_anim_horizontal);
		anim = (AnimationDrawable) view.getBackground();
		anim.setOneShot(false);
		if (anim.isRunning())
			anim.stop();
		anim.start();
	}
}

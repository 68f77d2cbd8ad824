/*
 * Shows the download tasks read from DownloadTaskDBUtils and lets the user act on each one. In
 * edit mode the user can instead select tasks and delete them. onCreate binds the views, attaches
 * the adapter and loads the list. onResume registers a download listener whose callbacks reload
 * the list from the database, and progress counts go to the adapter on the UI thread. isEdit,
 * selectedMap and cancelCollectList are shared state: initEditView and initView switch modes and
 * reset the selection, and the select paths keep the list and map in step. Playback uses the
 * application's shared music list and position, with source value 5 for this screen.
 */
package com.telmetix.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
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

import com.baidu.mobstat.StatService;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.DownloadMusicActivityAdapter;
import com.telmetix.data.MusicInfo;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.download.DownloadTask;
import com.telmetix.download.DownloadTaskListener;
import com.telmetix.mediaplayer.KKTrack;
import com.telmetix.mediaplayer.PlayerEngListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载歌曲的界面
 */
public class DownloadMusicActivity extends BaseActivity {
	public boolean isEdit = false;// 是否是编辑状态
	/**
	 * Keyed by row position in tasks; initEditView seeds every position, and changeSelectedList
	 * reads the entry expecting it to exist.
	 */
	public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();// 选中的map
	private LinearLayout backLayout;// 返回键
	private Button playAllBtn;// 播放全部歌曲
	private Button editBtn;// 编辑
	private TextView musicNumText;// 本地歌曲数量

	private ListView musicListView;// 本地歌曲的ListView
	private DownloadMusicActivityAdapter adapter;// 歌曲的adapter
	/**
	 * Replaced as a whole by each getDownloadList call, so selection positions refer to whatever
	 * list was last loaded.
	 */
	private List<DownloadTask> tasks;// 全部的任务
	private TextView emptyText;// 为空的界面
	private TextView footMusicCount;// 底部的歌曲提示

	private RelativeLayout titleLayout;// 最上面的layout
	private RelativeLayout btnLayout;// 放播放全部和编辑的按钮
	private RelativeLayout editBtnLayout;// 放关闭和收藏的layout
	private RelativeLayout bottomLayout;// 放清空按钮
	private TextView closeText;// 关闭
	private ImageView selectAllImg;// 全选
	private TextView cancelSelectedText;// 取消全选
	private ImageView cancelCollectImg;// 取消收藏
	private TextView cancelCollectText;// 取消收藏的字数
	/**
	 * Tasks chosen for deletion in edit mode; its size fills the delete label and is compared with
	 * tasks.size() to pick the select-all state.
	 */
	private List<DownloadTask> cancelCollectList = new ArrayList<DownloadTask>();
	/**
	 * Holds the drawable last started by startPlayingImg.
	 */
	private AnimationDrawable anim = null;// 正在播放的动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_music);

		init();

		// Needs the views bound by init: it attaches the adapter to musicListView, and
		// getDownloadList then toggles the layouts and count texts.
		info();

		addListener();
	}

	@Override
	protected void onResume() {
         // Registered on each resume rather than once in onCreate, so download callbacks reach
         // this screen's listener whenever it returns to the foreground.
         setDownloadTaskListener();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void info() {
		// 设置数据源
		adapter = new DownloadMusicActivityAdapter(this);
		musicListView.setAdapter(adapter);
		// The adapter must exist before this call, since a non-empty list is handed to
		// adapter.setData.
		getDownloadList();
		// Takes effect only when the current playback source is 5; track changes then redraw the
		// rows.
		setPlayMusicListener();
	}

	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		playAllBtn = (Button) findViewById(R.id.download_music_button_playall);
		editBtn = (Button) findViewById(R.id.download_music_button_editall);
		musicNumText = (TextView) findViewById(R.id.download_music_button_count);
		musicListView = (ListView) findViewById(R.id.download_music_list);
		emptyText = (TextView) findViewById(R.id.music_empty_text);
		View view = LayoutInflater.from(DownloadMusicActivity.this).inflate(
				R.layout.activity_download_music_footview, null);
		footMusicCount = (TextView) view
				.findViewById(R.id.download_music_footview_text);
		// The footer counts as a list row, so the item click handler ignores positions at or past
		// tasks.size().
		musicListView.addFooterView(view);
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
		editBtn.setOnClickListener(listener);
		closeText.setOnClickListener(listener);
		selectAllImg.setOnClickListener(listener);
		cancelCollectImg.setOnClickListener(listener);
		playAllBtn.setOnClickListener(listener);

		addListener();
	}

	/*
	 * 对歌曲列表的处理
	 */
	private void addListener() {
		musicListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position tasks.size() is the footer added in init; tapping it does
						// nothing.
						if (position >= tasks.size()) {
							return;
						}
						if (isEdit) {
							// In edit mode a tap toggles the row's selection instead of acting on
							// the task.
							changeSelectedList(position);
						} else {
							DownloadTask task = tasks.get(position);
							// Status 1 cancels the current download, 3 plays, and 4, 5 and 6 all
							// queue the task again; any other status only refreshes the rows.
							switch (task.getStatu()) {
							case 1:
								// 当前正在下载的，先暂停
								TelmeTixApplication.getInstance()
										.getDownloadManager()
										.cancelCurrentTask();
								break;
							// Row order in tasks need not match the local-music list used for
							// playback, so the task is mapped by item code and lcode; a task with
							// no match starts playback at index 0.
							case 3:
								// 已下载的，播放这个歌曲
								startPlayMusic(checkTasksPosition(tasks
										.get(position)));
								break;
							case 4:
								// 其余状态重新加入下载
								TelmeTixApplication.getInstance()
										.getDownloadManager()
										.addTask(task);
								break;
							case 5:
								TelmeTixApplication.getInstance()
										.getDownloadManager()
										.addTask(task);
								break;
							case 6:
								TelmeTixApplication.getInstance()
										.getDownloadManager()
										.addTask(task);
								break;
							default:
								break;
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * One handler serves the back, play-all, edit, close, select-all and delete views wired in
	 * init, dispatching on view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.download_music_button_playall:
				// Starts at index 0 of the local-music list read from the database, not of tasks.
				startPlayMusic(0);
				break;
			case R.id.download_music_button_editall:
				// Edit mode is entered only when at least one task exists; with none the tap is
				// ignored.
				if (tasks == null || tasks.size() == 0) {

				} else {
					initEditView();
				}
				break;
			case R.id.close_text:
				initView();
				break;
			case R.id.select_all_img:
				selectAllMusic();
				break;
			case R.id.cancel_collect_img:
				cancelCollect();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every callback except onProgress reloads the whole list from the database; onProgress only
	 * passes the byte counts to the adapter, posted through runOnUiThread.
	 */
	private DownloadTaskListener downloadListener = new DownloadTaskListener() {

		@Override
		public void onSuccess(DownloadTask downloadTask) {
			Log.i("", "界面调用onSuccess");
			getDownloadList();
		}

		@Override
		public void onStart(DownloadTask downloadTask) {
			Log.i("", "界面调用onStart");
			getDownloadList();
		}

		@Override
		public void onProgress(DownloadTask downloadTask, final long current,
				final long total) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.setProgress(current, total);
				}
			});
		}

		@Override
		public void onFailed(DownloadTask downloadTask) {
			Log.i("", "界面调用onFailed");
			getDownloadList();
		}

		@Override
		public void onChange(DownloadTask currentTask, DownloadTask lastTask) {
			Log.i("", "界面调用onChange");
			getDownloadList();
		}

		@Override
		public void onCancel(DownloadTask downloadTask) {
			Log.i("", "界面调用onCancel");
			getDownloadList();
		}
	};

	/**
	 * 编辑状态
	 */
	private void initEditView() {
		// Guarded so a repeat tap while already editing does not wipe the current selection.
		if (isEdit == false) {
			for (int i = 0; i < tasks.size(); i++) {
				// Seeds an entry for every row so changeSelectedList can read each position.
				selectedMap.put(i, false);
			}

			cancelCollectList.clear();
			TelmeTixApplication.getInstance().getDownloadManager().cleanTaskQueue();
			
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));

			// 将其设置成编辑
			titleLayout.setVisibility(View.GONE);
			editBtnLayout.setVisibility(View.VISIBLE);

			btnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);

			isEdit = true;
			adapter.notifyDataSetChanged();
			// Always shows a count of 0 here, e.g. 删除(0), because the selection was just cleared.
			cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");

		}
	}

	/**
	 * 非编辑状态
	 */
	private void initView() {
		if (isEdit == true) {
			// 否则设置成不是编辑
			for (int i = 0; i < tasks.size(); i++) {
				selectedMap.put(i, false);
			}

			cancelCollectList.clear();

			titleLayout.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			editBtnLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			isEdit = false;

			adapter.notifyDataSetChanged();
			// Count texts are rebuilt from tasks; cancelCollect reloads tasks right after calling
			// this.
			musicNumText.setText(getResources().getString(R.string.total)
					+ tasks.size()
					+ getResources().getString(R.string.music_num));
			footMusicCount.setText(getResources().getString(R.string.total)
					+ tasks.size()
					+ getResources().getString(R.string.music_num));
		}
	}

	/**
	 * 全选
	 */
	private void selectAllMusic() {

		// If every task is already selected the tap clears all; otherwise it selects all. E.g.
		// with 5 tasks and 2 selected, the else branch rebuilds the list with all 5 and marks
		// every map entry true.
		if (cancelCollectList.size() == tasks.size()) {
			// 全选状态
			for (int i = 0; i < tasks.size(); i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}

			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));

		} else {
			// 非全选状态
			cancelCollectList.clear();
			// The list is cleared before refilling, so adding every task cannot create duplicates.
			for (int i = 0; i < tasks.size(); i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(tasks.get(i));
			}

			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(
					R.string.cancel_select_all));
		}

		adapter.notifyDataSetChanged();
		cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");
	}

	/**
	 * 修改选择后的状态
	 * 
	 * @param position
	 */
	public void changeSelectedList(int position) {
		// Requires an entry for position, which initEditView seeds for every row.
		if (selectedMap.get(position) == true) {
			selectedMap.put(position, false);
			if (cancelCollectList.contains(tasks.get(position))) {
				cancelCollectList.remove(tasks.get(position));
			}
		} else {
			selectedMap.put(position, true);
			// The contains checks keep the delete list free of duplicates, and removal skips a
			// task that is not in it.
			if (!cancelCollectList.contains(tasks.get(position))) {
				cancelCollectList.add(tasks.get(position));
			}
		}
		adapter.notifyDataSetChanged();

		cancelCollectText.setText("删除(" + cancelCollectList.size() + ")");

		// The select-all icon follows the selection, e.g. 3 tasks with all 3 selected shows
		// checked and the cancel-select-all text.
		if (cancelCollectList.size() == tasks.size()) {
			// 全选状态
			selectAllImg.setBackgroundResource(R.drawable.checked);
			cancelSelectedText.setText(getResources().getString(
					R.string.cancel_select_all));
		} else {
			// 非全选状态
			selectAllImg.setBackgroundResource(R.drawable.unchecked);
			cancelSelectedText.setText(getResources().getString(
					R.string.select_all));
		}
	}

	/**
	 * 删除选中的任务
	 */
	private void cancelCollect() {
		// With nothing selected, show a prompt and stay in edit mode.
		if (cancelCollectList == null || cancelCollectList.size() == 0) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.please_choose_delete_item),
					Toast.LENGTH_SHORT).show();
			return;
		}

		DownloadTaskDBUtils.getInstance().deleteTasks(cancelCollectList);
		// Must come before initView, which clears cancelCollectList that this scans, and before
		// getDownloadList replaces the tasks list it indexes.
		deletePlayTask();

		initView();

		// 重新刷新一下列表
		getDownloadList();
	}

	/**
	 * Reloads tasks and sets visibility for four cases: editing or not, empty or not. Empty hides
	 * the list and both button bars and shows the empty text, and the adapter and count texts keep
	 * their previous values. Non-empty shows the list, gives the adapter the new tasks, shows the
	 * bar that fits the mode and rewrites both counts.
	 */
	private void getDownloadList() {
		DownloadTaskDBUtils dbUtils = DownloadTaskDBUtils.getInstance();
		tasks = dbUtils.getDownloadTasks();

		if (isEdit) {
			if ((tasks == null) || (tasks.size() == 0)) {
				// 如果是空的话
				btnLayout.setVisibility(View.GONE);
				editBtnLayout.setVisibility(View.GONE);
				musicListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);

			} else {
				// 如果不为空
				emptyText.setVisibility(View.GONE);
				btnLayout.setVisibility(View.GONE);
				editBtnLayout.setVisibility(View.VISIBLE);
				musicListView.setVisibility(View.VISIBLE);
				adapter.setData(tasks);

				// 如果是编辑
				musicNumText.setText(getResources().getString(R.string.total)
						+ tasks.size()
						+ getResources().getString(R.string.music_num));
				footMusicCount.setText(getResources().getString(R.string.total)
						+ tasks.size()
						+ getResources().getString(R.string.music_num));
			}
		} else {
			// 非编辑状态
			if ((tasks == null) || (tasks.size() == 0)) {
				// 如果是空的话
				btnLayout.setVisibility(View.GONE);
				editBtnLayout.setVisibility(View.GONE);
				musicListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);

			} else {
				// 如果不为空
				emptyText.setVisibility(View.GONE);
				btnLayout.setVisibility(View.VISIBLE);
				editBtnLayout.setVisibility(View.GONE);
				musicListView.setVisibility(View.VISIBLE);
				adapter.setData(tasks);

				musicNumText.setText(getResources().getString(R.string.total)
						+ tasks.size()
						+ getResources().getString(R.string.music_num));
				footMusicCount.setText(getResources().getString(R.string.total)
						+ tasks.size()
						+ getResources().getString(R.string.music_num));
			}
		}
	}

	/**
	 * 设置下载监听
	 * 
	 */
	private void setDownloadTaskListener() {
		TelmeTixApplication.getInstance().getDownloadManager()
				.setListener(downloadListener);
	}

	/**
	 * 从指定位置播放本地音乐
	 */
	private void startPlayMusic(int position) {
		// Records the play event with Baidu Mobile Stats before the list check, so it is logged
		// even when nothing can be played.
		StatService.onEvent(this, "PlayMyDownload", "androidmarket", 1);
		List<MusicInfo> localTracks = DownloadTaskDBUtils.getInstance()
				.getLocalMusics();
		// position indexes this local-music list, not tasks.
		if (localTracks.isEmpty()) {
			Toast.makeText(this, "本地没有可播放歌曲", Toast.LENGTH_SHORT).show();
		} else {
			// setPlayMusicListener and deletePlayTask later read the source value and position
			// stored here.
			application.musicList = localTracks;
			// 5: 本地下载
			application.currentPlayingFMFrom = 5;
			application.currentPlayMusicPosition = (position);

			TelmeTixApplication
					.getInstance()
					.playHelper
					.playLocalMusic(TelmeTixApplication.getInstance(),
							application.musicList,
							application.currentPlayMusicPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 正在播放本地下载时设置播放监听
	 */
	private void setPlayMusicListener() {
		// Registers the player listener only when the source is 5, the value startPlayMusic sets.
		int currentplayfrom = TelmeTixApplication.getInstance().currentPlayingFMFrom;
		if (currentplayfrom == 5) {
			TelmeTixApplication.getInstance().getPlayerEngineInterface()
					.setListener(mPlayerEngineListener);
		}
	}

	/**
	 * 将tracks转化到当前本地的坐标
	 * 
	 * @param str
	 * @param lcode
	 * @return
	 */
	private int checkTasksPosition(String str, String lcode) {
		// Linear search of tasks for a matching item code and lcode; returns its index, and a miss
		// also yields 0, the same as a match in the first row.
		int position = 0;
		for (DownloadTask task : tasks) {

			if (task.getItemCode().equals(str) && task.getlCode().equals(lcode)) {
				return position;
			}
			position++;
		}

		return position = 0;
	}

	/**
	 * Acts only when playback comes from source 5. It finds the playing track in the application's
	 * music list, maps it to its task to get an id, and compares that id with each selected task
	 * of status 3. If the playing task is among them, the player moves to the next track.
	 */
	private void deletePlayTask() {
		int currentfromat = TelmeTixApplication.getInstance().currentPlayingFMFrom;
		if (currentfromat == 5) {
			// 多于当前播放歌曲
			int moreNum = 0;
			int lessNum = 0;
			int currentNum = 0;
			// Assumes currentPlayMusicPosition is a valid index into musicList.
			MusicInfo track = TelmeTixApplication
					.getInstance()
					.musicList
					.get(TelmeTixApplication.getInstance()
							.currentPlayMusicPosition);
			// Uses tasks as loaded before the delete, so the playing task's row is still present.
			int currentId = tasks
					.get(checkTasksPosition(track.getItemCode(),
							track.getLcode())).getId();
			for (DownloadTask task : cancelCollectList) {
				if (task.getStatu() == 3) {
					int taskid = task.getId();
					if (taskid > currentId) {
						moreNum++;
					} else if (taskid < currentId) {
						lessNum++;
					} else {
						// 数据等于当前播放的歌曲
						currentNum++;
					}
				}
			}

			if (currentNum > 0) {
				TelmeTixApplication.getInstance().getPlayerEngineInterface()
						.next();
			}
		}
	}

	/**
	 * 将本地数据库中的歌曲转化为当前已经播放的歌曲
	 * 
	 * @param task
	 * @return
	 */
	private int checkTasksPosition(DownloadTask task) {
		// Same search as the other overload but over the local-music list from the database,
		// giving a task's playback index; 0 when nothing matches.
		int position = 0;
		List<MusicInfo> localTracks = DownloadTaskDBUtils.getInstance()
				.getLocalMusics();
		for (MusicInfo localTrackTemp : localTracks) {

			if (localTrackTemp.getItemCode().equals(task.getItemCode())
					&& localTrackTemp.getLcode().equals(task.getlCode())) {
				return position;
			}

			position++;
		}

		return position = 0;
	}

	/**
	 * 动态播放图标
	 * 
	 * @param img
	 */
	public void startPlayingImg(ImageView img) {

		// Sets the animated drawable on the given view and starts it looping.
		img.setVisibility(View.VISIBLE);
		img.setBackgroundResource(R.anim.is_playing_anim_horizontal);
		anim = (AnimationDrawable) img.getBackground();
		anim.setOneShot(false);
		// AnimationDrawable.start does nothing while already running, so stopping first makes the
		// animation restart from its first frame.
		if (anim.isRunning()) {
			anim.stop();
		}
		anim.start();
	}

	/**
	 * Only onChanged does work, redrawing rows on a track change; onStart returns true and the
	 * rest are empty.
	 */
	private PlayerEngListener mPlayerEngineListener = new PlayerEngListener() {

		@Override
		public void onPause() {

		}

		@Override
		public void onError(String msg) {

		}

		@Override
		public boolean onStart() {
			return true;
		}

		@Override
		public void onStop() {

		}

		@Override
		public void onBuffering(int percent) {

		}

		@Override
		public void onChanged(KKTrack track) {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onProgress(int seconds, int totalSeconds) {

		}
	};
}

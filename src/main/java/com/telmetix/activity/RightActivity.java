/*
 * Shows the right-hand panel: the signed-in user's name and avatar, counts of collected and
 * downloaded tracks, the list of collected playlists, and a sleep timer. Most data lives in the
 * shared TelmeTixApplication object. info() fills the views from it on create and on every resume;
 * when the application flags say a list has not been fetched, it loads collected playlists and
 * tracks from the network and then mirrors them into the database on a background thread.
 * Background results reach the views only through Handler messages, which run on the main thread.
 * Closing the timer picker commits the chosen stop time, which starts a one-second on-screen
 * countdown and an AlarmManager broadcast.
 */
package com.telmetix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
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
import com.telmetix.utils.AsyncImageLoader;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.RightFragmentFMListAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.download.DownloadTask;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.ImageUtil;
import com.telmetix.widget.CloseTimeWidget;
import com.milara.util.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RightActivity extends BaseActivity {
	/**
	 * Holds this activity so anonymous listeners can pass it as a Context, where `this` would be
	 * the listener itself.
	 */
	private RightActivity activity;
	private LinearLayout layout;
	private Button setCloseTimeBtn;
	private Button settingBtn;
	private ImageView hasNewVersionImg;// 是否有新版本
	private ImageView userImgView;
	private TextView userNameText;
	private ImageView personalPlayingBtn;
	private ImageView downloadPlayingBtn;
	private ImageView personalPlayBtn;
	private ImageView downloadPlayBtn;
	private ListView collectedFMListView;
	private RightFragmentFMListAdapter adapter;
	/**
	 * Index into fmList of the playlist last tapped or opened in the detail dialog. It is -1 until
	 * then, and the share dialog's cancel choice sets it back to -1. Sharing, uncollecting and
	 * getMusicList all read it.
	 */
	private int currentFMPosition = -1;
	private RelativeLayout personalFMLayout;
	private RelativeLayout downloadFMLayout;
	private TextView personalMusicNumText;
	private TextView downloadMusicNumText;
	/**
	 * The timer and its task post REFRESH_STOP_TIME once a second. Both are cancelled and nulled
	 * before a new countdown starts, so two tickers never run at once.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private LinearLayout setStopPlayTimeLayout;
	private CloseTimeWidget stopTimeWidget;
	private AnimationDrawable anim = null;
	private TextView setStopTimeTextView;
	private TelmeTixApplication application = TelmeTixApplication
			.getInstance();// 全局变量
	/**
	 * After getDBCollectedFMList or the delete runnable runs, this is the same list object as
	 * application.collectedFMList. The adapter still needs setData to see a reassigned list.
	 */
	private List<FMInfo> fmList = new ArrayList<FMInfo>();
	/**
	 * Size of application.collectedMusicInfoList at the last count. A null list counts as 0.
	 */
	private int collectMusicSize = 0;
	private FMInfo currentSeletedFMInfo = null;
	private IWXAPI weixinAPI;
	/**
	 * what-codes for the handler below. Background threads and callbacks post these so that view
	 * updates run on the main thread.
	 */
	public static final int GET_COLLECTED_MUSIC_NUM = 0;
	public static final int REFRESH_COLLECTED_MUSIC_NUM = 1;
	public static final int REFRESH_COLLECTED_FM_LIST = 2;
	public static final int REFRESH_ALL_VIEW = 3;
	public static final int REFRESH_STOP_TIME = 4;
	/**
	 * Set to true when the stop-time picker is opened and to false when it is closed.
	 */
	public boolean isShowTimeWidget = false;
	private GestureDetector detector;// 手势
	private ImageView leftImg;// 左边图标

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.right_fragment);

		// Stored before init() because the listeners and the adapter created there use it as their
		// Context.
		activity = this;

		// init must run before info, because info writes into the views and the adapter that init
		// creates.
		init();

		info();

		// The detector must exist before the first touch, because dispatchTouchEvent uses it
		// unconditionally.
		setGesture();
	}

	private void init() {
		layout = (LinearLayout) findViewById(R.id.right_fragment);
		setCloseTimeBtn = (Button) findViewById(R.id.set_time_btn);
		settingBtn = (Button) findViewById(R.id.setting_btn);
		hasNewVersionImg = (ImageView) findViewById(R.id.rightfragment_new_version_img);
		userImgView = (ImageView) findViewById(R.id.right_fragment_user_img);
		userNameText = (TextView) findViewById(R.id.right_fragment_user_name);
		personalPlayingBtn = (ImageView) findViewById(R.id.personal_music_playing_img);
		downloadPlayingBtn = (ImageView) findViewById(R.id.download_music_playing_img);
		personalPlayBtn = (ImageView) findViewById(R.id.personal_music_play_img);
		downloadPlayBtn = (ImageView) findViewById(R.id.download_music_play_img);
		collectedFMListView = (ListView) findViewById(R.id.my_collected_fm_list);
		personalFMLayout = (RelativeLayout) findViewById(R.id.personal_music_layout);
		downloadFMLayout = (RelativeLayout) findViewById(R.id.download_music_layout);
		personalMusicNumText = (TextView) findViewById(R.id.personal_music_num);
		downloadMusicNumText = (TextView) findViewById(R.id.download_music_num);
		setStopPlayTimeLayout = (LinearLayout) findViewById(R.id.set_stop_time_layout);// 设置关闭时间布局
		stopTimeWidget = (CloseTimeWidget) findViewById(R.id.stop_time_widget);
		setStopTimeTextView = (TextView) findViewById(R.id.set_stop_play_time_textview);
		// 左侧图标
		leftImg = (ImageView) findViewById(R.id.left_img);

		setCloseTimeBtn.setOnClickListener(listener);
		settingBtn.setOnClickListener(listener);
		userImgView.setOnClickListener(listener);
		personalPlayBtn.setOnClickListener(listener);
		downloadPlayBtn.setOnClickListener(listener);
		personalFMLayout.setOnClickListener(listener);
		downloadFMLayout.setOnClickListener(listener);

		// The touch is consumed only when it closed an open timer picker. A touch outside the
		// picker therefore just dismisses it, and the next touch behaves normally.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isHidedSetStopTimeWidget = hideSetStopTimeWidget();
				if (isHidedSetStopTimeWidget) {
					return true;
				}

				return false;
			}
		});

		adapter = new RightFragmentFMListAdapter(activity, fmList);
		collectedFMListView.setAdapter(adapter);
		// A tap while the picker is open only closes it. Otherwise the tapped playlist is
		// remembered and its tracks are fetched and played.
		collectedFMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isHidedSetStopTimeWidget = hideSetStopTimeWidget();
				if (!isHidedSetStopTimeWidget) {
					currentFMPosition = position;

					currentSeletedFMInfo = fmList.get(currentFMPosition);

					getMusicList();
				}
			}
		});
	}

	private void setGesture() {
		detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Compares the tap's x with the left icon's on-screen x. With the icon at x=40, a
				// tap at x=20 opens MainActivity, while a tap at x=60 is not consumed.
				int imgX;
				int location[] = new int[2];
				leftImg.getLocationOnScreen(location);
				imgX = location[0];
				float x = e.getX();
				if (x < imgX) {
					startActivity(new Intent(RightActivity.this, MainActivity.class),
							false);
					return true;
				}
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A rightward swipe opens MainActivity when it is longer than 100 px, faster than
				// 50 px/s and more horizontal than vertical. For example, a swipe from x=200 to
				// x=350 with a y drift of 30 at 800 px/s qualifies; the same swipe leftward does
				// nothing. Flings that end below y=600 and start right of x=150 are not consumed,
				// and every other fling returns true.
				float verticalMinDistance = 100;
				float minVelocity = 50;
				float x = e2.getX() - e1.getX();
				float y = e2.getY() - e1.getY();
				if (e2.getY() > 600 && e2.getY() > 600 && e1.getX() > 150) {
					return false;
				}

				if (Math.abs(x) > verticalMinDistance
						&& Math.abs(velocityX) > minVelocity
						&& Math.abs(x) > Math.abs(y)) {
					if (x > 0) {
						startActivity(new Intent(activity, MainActivity.class), false);
					}
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	private void info() {
		// Each piece of user data is checked against null separately, so a missing nickname leaves
		// the old name text in place.
		if (CommonUtils.checkLogin()) {
			User user = CommonUtils.getUserInfo();
			if (user != null && !TextUtils.isEmpty(user.getUnickname())) {
				userNameText.setText(user.getUnickname());
			}
			// A photo value that starts with "http" is used as a full address; any other non-empty
			// value is joined to URLConstant.IMAGEBASE in the branch below. The loader's callback
			// does nothing, so only the bitmap returned right away is shown. If rounding yields
			// null, the default image is set as the background instead.
			if (user != null && !TextUtils.isEmpty(user.getUphoto())
					&& user.getUphoto().startsWith("http")) {// 如果是各种第三方存储的头像地址
				AsyncImageLoader imageloader = TelmeTixApplication
						.getInstance().imageLoader;
				Bitmap bitmap = imageloader.loadHeadImgBitmap(
						user.getUphoto(), userImgView,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
							}
						});
				bitmap = ImageUtil.getRoundedBitmap(bitmap,
						getResources().getColor(R.color.stroke));
				if (bitmap != null) {
					userImgView.setImageBitmap(bitmap);
				} else {
					userImgView.setBackgroundResource(R.drawable.default_user_img);
				}
			} else if (user != null && !TextUtils.isEmpty(user.getUphoto())
					&& !user.getUphoto().startsWith("http")) {
				String url = URLConstant.IMAGEBASE + user.getUphoto();
				AsyncImageLoader imageloader = TelmeTixApplication
						.getInstance().imageLoader;
				Log.e("RightFragment", "load bitmap");
				Bitmap bitmap = imageloader.loadHeadImgBitmap(url,
						userImgView, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
							}
						});
				bitmap = ImageUtil.getRoundedBitmap(bitmap,
						getResources().getColor(R.color.stroke));
				if (bitmap != null) {
					userImgView.setImageBitmap(bitmap);
				} else {
					userImgView.setBackgroundResource(R.drawable.default_user_img);
				}
			}

			// Playlists already fetched in this process are read from memory. Otherwise they come
			// from the network, and the callback later fills memory and sets the flag.
			if (application.getCollectedFMListFlag)// 如果已获取过收藏列表
			{
				getDBCollectedFMList();
			} else// 从网络上获取收藏列表
			{
				getCollectedFMList();
			}

			refreshPersonalMusicView();

			refreshDownloadMusicView();
		} else {
			userImgView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_user_img));// 设置用户头像
			userImgView.setBackgroundResource(R.drawable.default_user_img);
			userNameText.setText("");// 设置用户名称为空
			adapter.setData(null);
			adapter.notifyDataSetChanged();
			personalPlayingBtn.setVisibility(View.GONE);
			personalMusicNumText.setText(getResources().getString(R.string.total) + 0
					+ getResources().getString(R.string.music));
		}

		// The download count is read from the database on every call. A null task list shows 0.
		DownloadTaskDBUtils dbUtils = DownloadTaskDBUtils.getInstance();
		List<DownloadTask> tasks = dbUtils.getDownloadTasks();
		if (tasks == null) {
			downloadMusicNumText.setText(getResources().getString(
					R.string.total) + 0 + getResources().getString(R.string.music));
		} else {
			downloadMusicNumText.setText(getResources().getString(
					R.string.total) + tasks.size() + getResources().getString(R.string.music));
		}

		// 是否需要升级
		if (application.checkedAppVersion && application.hasNewVersionApp)// 如果有新版本
		{
			hasNewVersionImg.setVisibility(View.VISIBLE);
		} else {
			hasNewVersionImg.setVisibility(View.GONE);
		}

		String time = CommonUtils.getStopPlayTime();
		// Any stored value other than "off" restarts the on-screen countdown from
		// application.minute and application.second. The old timer is cancelled first so that
		// repeated resumes do not stack tickers.
		if (time.equals("off")) {
			// do nothing
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			showTimeView();
		}
	}

	/**
	 * 刷新个人收藏的音乐view信息
	 */
	private void refreshPersonalMusicView() {
		// 4 is the value playPersonalMusic stores as the playing source. Any other source hides
		// both the personal and the download indicators.
		if (application.currentPlayingFMFrom == 4) {
			startPlayingImg(personalPlayingBtn);
		} else {
			personalPlayingBtn.setVisibility(View.GONE);
			downloadPlayingBtn.setVisibility(View.GONE);
		}
	}

	private void refreshDownloadMusicView() {
		// 5 is the value startPlayLocalMusic stores.
		if (application.currentPlayingFMFrom == 5) {
			startPlayingImg(downloadPlayingBtn);
		} else {
			downloadPlayingBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新收藏的FM列表view信息
	 */
	private void refreshCollectedFMListView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从内存中获取收藏的fm歌单列表
	 */
	private void getDBCollectedFMList() {
		// Shares the application's list instead of copying it. The adapter refresh is posted as a
		// message so it runs on the main thread even when this is reached from a network callback.
		fmList = application.collectedFMList;
		Message msg = new Message();
		msg.what = GET_COLLECTED_MUSIC_NUM;
		handler.sendMessage(msg);
	}

	/**
	 * 从网络中获取收藏的fm歌单列表
	 */
	private void getCollectedFMList() {
		KukeManager.getCollectedFMList(activity, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@SuppressWarnings({ "unchecked" })
					@Override
					public void refereshView(ResultInfo object) {
						// On success the list and the fetched flag go into the application before
						// getDBCollectedFMList reads them. On failure the flag is cleared, so the
						// next info() call tries the network again.
						if (object != null && object.isSuccess()) {
							List<FMInfo> collectedFMInfo = (List<FMInfo>) object
									.getObject();
							application.collectedFMList = collectedFMInfo;
							application.getCollectedFMListFlag = true;// 收藏列表获取成功标记
							getDBCollectedFMList();
						} else {
							application.getCollectedFMListFlag = false;

							DialogUtils.info(activity, getResources().getString(R.string.internet_error), null);
						}

						// This also runs after a failure if an earlier list is still in memory,
						// rewriting the same rows into the database.
						if ((application.collectedFMList != null && application.collectedFMList
								.size() > 0) || application.getCollectedFMListFlag) {
							saveCollectedFMList();// 保存收藏的fm歌单信息到数据库中
						}
					}
				});
	}

	/**
	 * The Handler is created with the activity, so every message is handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After the playlists are shown, the collected-track count is loaded, from memory when
			// already fetched and otherwise from the network, without starting playback.
			case GET_COLLECTED_MUSIC_NUM:
				adapter.setData(fmList);
				adapter.notifyDataSetChanged();
				if (CommonUtils.checkLogin()) {
					if (application.getCollectMusicListFlag)// 如果已获取过收藏的音乐列表
					{
						getDBCollectedMusicSize(false);
					} else// 从网络上获取音乐列表
					{
						getCollectedMusicList(false);
					}
				}
				break;

			case REFRESH_COLLECTED_MUSIC_NUM:
				// msg.obj carries the startPlay flag from getDBCollectedMusicSize. It is true only
				// when the user pressed play before the tracks were loaded, so playback starts
				// once the count arrives.
				boolean startPlay = (Boolean) msg.obj;
				personalMusicNumText.setText(getResources().getString(
						R.string.total)
						+ collectMusicSize
						+ getResources().getString(R.string.music));
				if (startPlay) {
					playPersonalMusic();
				}
				break;

			case REFRESH_COLLECTED_FM_LIST:
				adapter.setData(fmList);
				adapter.notifyDataSetChanged();
				break;

			case REFRESH_ALL_VIEW:
				refreshPersonalMusicView();
				refreshDownloadMusicView();
				refreshCollectedFMListView();

				// Requires application.currentFMPosition to be a valid index into
				// application.fmAllList.
				TelmeTixApplication.getInstance().playHelper
						.playFm(
								TelmeTixApplication.getInstance(),
								application.fmAllList
										.get(application.currentFMPosition),
								application.musicList,
								application.currentPlayMusicPosition);
				break;

			case REFRESH_STOP_TIME:
				// Formats the countdown as mm:ss from application.minute and application.second,
				// which this code only reads. For example, 5 min 7 s shows "05:07", 12 min 30 s
				// shows "12:30" and 0 min 9 s shows "00:09". At 0:00 the label is hidden and the
				// ticker is stopped.
				if (application.minute == 0) {
					if (application.second == 0) {
						setStopTimeTextView.setText("");
						setStopTimeTextView.setVisibility(View.GONE);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						if (timerTask != null) {
							timerTask = null;
						}
					} else {
						if (application.second < 10) {
							setStopTimeTextView.setText("0"
									+ application.minute + ":0"
									+ application.second);
						} else {
							setStopTimeTextView.setText("0"
									+ application.minute + ":"
									+ application.second);
						}
					}
				} else {
					if (application.second == 0) {
						if (application.minute >= 10) {
							setStopTimeTextView
									.setText(application.minute + ":0"
											+ application.second);
						} else {
							setStopTimeTextView.setText("0"
									+ application.minute + ":0"
									+ application.second);
						}
					} else {
						if (application.second < 10) {
							if (application.minute >= 10) {
								setStopTimeTextView.setText(application.minute
										+ ":0" + application.second);
							} else {
								setStopTimeTextView.setText("0"
										+ application.minute + ":0"
										+ application.second);
							}
						} else {
							if (application.minute >= 10) {
								setStopTimeTextView.setText(application.minute
										+ ":" + application.second);
							} else {
								setStopTimeTextView.setText("0"
										+ application.minute + ":"
										+ application.second);
							}
						}
					}
				}
				break;
			}
		};
	};

	private void saveCollectedFMList() {
		new Thread(saveCollectedFMListRunnable).start();
	}

	/**
	 * Deletes all rows before adding, so the table ends up matching the in-memory list exactly. A
	 * null or empty list leaves the table empty.
	 */
	Runnable saveCollectedFMListRunnable = new Runnable() {
		@Override
		public void run() {
			application.getCollectedFMListDBUtils()
					.deleteAllCollectedFM();
			if (application.collectedFMList != null
					&& application.collectedFMList.size() > 0) {
				application.getCollectedFMListDBUtils().addFMList(
						application.collectedFMList);
			}
		}
	};

	private void getDBCollectedMusicSize(boolean startPlay) {
		// The count is posted rather than set on the view directly, because this runs from network
		// callbacks as well as from the handler.
		if (application.collectedMusicInfoList == null) {
			collectMusicSize = 0;
		} else {
			collectMusicSize = application.collectedMusicInfoList.size();
		}

		Message msg = new Message();
		msg.what = REFRESH_COLLECTED_MUSIC_NUM;
		msg.obj = startPlay;
		handler.sendMessage(msg);
	}

	/**
	 * 获取收藏的音乐列表
	 * 
	 * @param startPlay 获取后是否开始播放
	 */
	@SuppressWarnings("unchecked")
	private void getCollectedMusicList(final boolean startPlay) {
		KukeManager.getCollectedMusicList(activity, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// Same pattern as the playlist fetch: the list and flag are stored in the
						// application, the count is refreshed (starting playback if asked), and
						// then the list is mirrored to the database.
						if (object != null && object.isSuccess()) {
							List<MusicInfo> collectedMusicInfo = (List<MusicInfo>) object
									.getObject();
							application.collectedMusicInfoList = collectedMusicInfo;
							application.getCollectMusicListFlag = true;
							getDBCollectedMusicSize(startPlay);
						} else {
							DialogUtils.info(activity, getResources().getString(R.string.internet_error), null);

							application.getCollectMusicListFlag = false;
						}

						if ((application.collectedMusicInfoList != null && application.collectedMusicInfoList
								.size() > 0) || application.getCollectMusicListFlag) {
							saveCollectedMusicList();
						}
					}
				});
	}

	private void saveCollectedMusicList() {
		new Thread(saveCollectedMusicListRunnable).start();
	}

	/**
	 * Deletes all rows before adding, so the table ends up matching the in-memory list exactly. A
	 * null or empty list leaves the table empty.
	 */
	Runnable saveCollectedMusicListRunnable = new Runnable() {
		@Override
		public void run() {
			application.getCollectedMusicListDBUtils()
					.deleteAllCollectedMusic();

			if (application.collectedMusicInfoList != null
					&& application.collectedMusicInfoList.size() > 0) {
				application.getCollectedMusicListDBUtils().addMusicList(
						application.collectedMusicInfoList);
			}
		}
	};

	/**
	 * 显示收藏的歌单详情
	 * 
	 * @param position
	 */
	public void showFMItemDetail(int position) {
		// The dialog's buttons act on currentFMPosition, so it is set before the dialog opens. The
		// left button plays the playlist, the center button uncollects it and the right button
		// shares it.
		boolean isHided = hideSetStopTimeWidget();
		if (!isHided) {
			currentFMPosition = position;
			DialogUtils.showFMDetailThreeBtnDialog(activity, fmList.get(position).getcName(), fmList.get(position).getRemark(), true, new DialogUtils.DialogFMThreeBtnOnClickListener() {
				
				@Override
				public void OnDialogRightButtonClick(View v) {
					showShareDialog();// 分享
				}
				
				@Override
				public void OnDialogLeftButtonClick(View v) {
					currentSeletedFMInfo = fmList.get(currentFMPosition);
					getMusicList();
				}
				
				@Override
				public void OnDialogCenterButtonClick(View v) {
					cancelCollectFM();					
				}
			});
		}
	}

	private void cancelCollectFM() {
		// Only connectivity is checked. The success toast and the local removal happen before the
		// server request, and the request's callback does not act on the result.
		if (!CommonUtils.checkNetwork(activity)) {
			Toast.makeText(activity, getResources().getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();// 网络异常
		} else {
			FMInfo fmInfo = fmList.get(currentFMPosition);
			Toast.makeText(activity, getResources().getString(R.string.cancel_collect_success),
					Toast.LENGTH_SHORT).show();// 取消收藏成功
			// Passes the playlist to deleteFMCollectThread through the application, because the
			// runnable takes no arguments.
			application.currentCollectFM = fmInfo;
			deleteCollectFM();

			String params[] = { fmInfo.getId() };
			KukeManager.cancelCollcetCurrentFm(activity, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {
						@Override
						public void refereshView(ResultInfo object) {

						}
					});
		}
	}

	/**
	 * 取消收藏FM，从数据库删除，并删除内存中的收藏信息
	 */
	private void deleteCollectFM() {
		new Thread(deleteFMCollectThread).start();
	}

	Runnable deleteFMCollectThread = new Runnable() {
		@Override
		public void run() {
			// Deletes the row, then reloads the list from the database so that memory follows the
			// database. The handoff field is cleared afterwards. The adapter update is posted,
			// because this runs on a background thread.
			application.getCollectedFMListDBUtils().deleteFMInfo(
					application.currentCollectFM);
			application.collectedFMList = application.getCollectedFMListDBUtils().getCollectedFMList();
			application.currentCollectFM = null;

			fmList = application.collectedFMList;
			Message msg = new Message();
			msg.what = REFRESH_COLLECTED_FM_LIST;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 设置定时关闭时间
	 */
	private void setStopPlayNotification() {
		final String stopTime = stopTimeWidget.getChoosedTime();
		final String spStopTime = CommonUtils.getStopPlayTime();
		// When the picker still shows the saved value, nothing changes and the running countdown
		// and alarm stay as they are.
		if (stopTime.equals(spStopTime)) {
			// do nothing
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timerTask != null) {
				timerTask = null;
			}

			// Every existing timer is stopped before the new value is saved, so switching from one
			// duration to another never leaves the old alarm armed.
			application.cancelStopPlayTimer();
			cancelStopPlayBroadcast();

			CommonUtils.saveStopPlayTime(stopTime);

			if (!stopTime.equals(getResources().getString(R.string.off))) {
				// The picker text is split on the localized minute word, and the part before it is
				// the number. For example, "30" followed by that word gives 30 minutes, 1800
				// seconds, an alarm 1800 s from now, and a countdown starting at 30:00. Text
				// without leading digits makes Integer.valueOf throw NumberFormatException.
				String stopMinute = stopTime.split(getResources().getString(R.string.minute))[0];
				int time = Integer.valueOf(stopMinute) * 60;

				application.minute = Integer.valueOf(stopMinute);
				application.second = 0;

				application.startStopPlayTimer();
				showTimeView();
				setStopPlayBroadcast(time);
				Log.e("RightFragment", stopMinute + " --- " + time);
			} else {
				setStopTimeTextView.setVisibility(View.GONE);
				cancelStopPlayBroadcast();
				application.cancelStopPlayTimer();
			}
		}
	}

	/**
	 * 显示定时关闭时间
	 */
	private void showTimeView() {
		// The first text shown here is not zero-padded. The handler's first tick, posted with no
		// delay, replaces it with the padded form.
		setStopTimeTextView.setVisibility(View.VISIBLE);
		setStopTimeTextView.setText(application.minute + ":"
				+ application.second);
		// TimerTask runs on the Timer's own thread, so it only posts a message and the view is
		// updated on the main thread. Callers cancel any previous timer before calling this
		// method.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = REFRESH_STOP_TIME;
				handler.sendMessage(msg);
			}
		};

		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 分享
	 */
	private void showShareDialog() {
		DialogUtils.showShareDialog(activity, new DialogUtils.DialogShareOnClickListener() {

			@Override
			public void OnDialogButtonClick(int position) {
				// Positions 0 to 6 open ShareActivity with the same number as shareType, and 7
				// cancels. The two WeChat choices first check that the app is installed. The
				// moments choice also requires the supported API value to reach a fixed minimum,
				// and otherwise shows a version warning instead of sharing.
				switch (position) {
				case 0:// 分享到QQ
					StatService.onEvent(RightActivity.this, "ShareToQQ",
							"androidmarket", 1);
					startActivity(0, getResources().getString(R.string.share_to)
							+ getResources().getString(R.string.qq));
					break;

				case 1:// 分享到微信
					StatService.onEvent(RightActivity.this, "ShareToWeixin",
							"androidmarket", 1);
					weixinAPI = WXAPIFactory.createWXAPI(activity,
							"YOUR_WEIXIN_APP_ID", false);
					weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
					if (!weixinAPI.isWXAppInstalled()) {
						Toast.makeText(activity, getResources().getString(R.string.not_installed_wx),
								Toast.LENGTH_SHORT).show();
					} else {
						startActivity(
								1,
								getResources().getString(R.string.share_to)
										+ getResources().getString(R.string.weixin));
					}
					break;

				case 2:// 分享到微信朋友圈
					StatService.onEvent(RightActivity.this,
							"ShareToWeixinMoment", "androidmarket", 1);
					weixinAPI = WXAPIFactory.createWXAPI(activity,
							"YOUR_WEIXIN_APP_ID", false);
					weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
					if (!weixinAPI.isWXAppInstalled()) {
						Toast.makeText(activity, getResources().getString(R.string.not_installed_wx),
								Toast.LENGTH_SHORT).show();
					} else if (weixinAPI.getWXAppSupportAPI() >= 0x21020001) {
						startActivity(
								2,
								getResources().getString(R.string.share_to)
										+ getResources().getString(R.string.weixin_moment));
					} else {
						Toast.makeText(activity,
								getResources().getString(R.string.wx_version_low), Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case 3:// 分享到新浪微博
					StatService.onEvent(RightActivity.this, "ShareToSina",
							"androidmarket", 1);
					startActivity(3, getResources().getString(R.string.share_to)
							+ getResources().getString(R.string.sina));
					break;

				case 4:// 分享到腾讯微博
					startActivity(4, getResources().getString(R.string.share_to)
							+ getResources().getString(R.string.tencent));
					break;

				case 5:// 分享到人人
					startActivity(5, getResources().getString(R.string.share_to)
							+ getResources().getString(R.string.renren));
					break;

				case 6:// 分享到豆瓣
					startActivity(6, getResources().getString(R.string.share_to)
							+ getResources().getString(R.string.douban));
					break;

				case 7:// 取消
					currentFMPosition = -1;
					break;
				}
			}
		});
	}

	/**
	 * Overloads startActivity to open the share screen for the playlist at currentFMPosition,
	 * which must be a valid index into fmList at that point.
	 */
	private void startActivity(int shareType, String titleName) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("shareType", shareType);
		intent.putExtra("fmInfo", fmList.get(currentFMPosition));
		intent.putExtra("title", titleName);
		startActivity(intent);
	}

	public void startPlayingImg(ImageView view) {
		view.setVisibility(View.VISIBLE);
		// Stopping before starting restarts the frame animation from its first frame. The field
		// keeps only the last animation started, and that is the one onDestroy stops.
		view.setBackgroundResource(R.anim.is_playing_anim);
		anim = (AnimationDrawable) view.getBackground();
		anim.setOneShot(false);
		if (anim.isRunning()) {
			anim.stop();
		}
		anim.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every click first closes an open timer picker. If one was closed, that click does
			// nothing else.
			boolean isHided = hideSetStopTimeWidget();
			if (!isHided) {
				switch (view.getId()) {
				case R.id.setting_btn:
					StatService.onEvent(activity, "Setting", "androidmarket", 1);
					Intent intent_setting = new Intent(activity,
							SettingActivity.class);
					// The flag tells other code that the next resume comes back from the settings
					// screen.
					application.resumeFromSettingActivity = true;
					intent_setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果已经创建了SettingActivity，则不再创建，仅把它显示出来
					startActivity(intent_setting);
					break;

				case R.id.set_time_btn:
					// The same button opens and closes the picker. Opening preloads the saved stop
					// time, and closing commits the choice through setStopPlayNotification.
					if (setStopPlayTimeLayout.getVisibility() == View.GONE) {
						StatService.onEvent(activity, "SetStopPlay",
								"androidmarket", 1);
						setStopPlayTimeLayout.setVisibility(View.VISIBLE);
						stopTimeWidget.setChoosedTime(CommonUtils
								.getStopPlayTime());
						isShowTimeWidget = true;
					} else {
						setStopPlayTimeLayout.setVisibility(View.GONE);
						setStopPlayNotification();
						isShowTimeWidget = false;
					}
					break;

				case R.id.right_fragment_user_img:
					StatService.onEvent(activity, "UserImg", "androidmarket", 1);
					Intent intent;
					if (CommonUtils.checkLogin()) {
						intent = new Intent(activity,
								AccountCenterActivity.class);
					} else {
						intent = new Intent(activity, LoginActivity.class);
					}
					startActivity(intent);
					break;

				case R.id.personal_music_layout:
					StatService.onEvent(activity, "PersonalFM", "androidmarket",
							1);
					Intent fmIntent;
					if (CommonUtils.checkLogin()) {
						fmIntent = new Intent(activity,
								PersonalMusicActivity.class);
					} else {
						fmIntent = new Intent(activity, LoginActivity.class);
					}
					startActivity(fmIntent);
					break;

				case R.id.personal_music_play_img:
					StatService.onEvent(activity, "PlayPersonalFM",
							"androidmarket", 1);
					if (CommonUtils.checkLogin()) {
						// With tracks already loaded, playback starts at once. If the fetched flag
						// is set but the list is empty, the list is fetched again with startPlay
						// true, and the handler plays it once the count arrives. If the flag is
						// false, nothing happens here.
						if (application.getCollectMusicListFlag
								&& application.collectedMusicInfoList != null
								&& application.collectedMusicInfoList.size() > 0) {
							playPersonalMusic();
						} else {
							if (application.getCollectMusicListFlag) {
								getCollectedMusicList(true);
							}
						}
					} else {
						Intent loginIntent = new Intent(activity,
								LoginActivity.class);
						startActivity(loginIntent);
					}
					break;

				case R.id.download_music_layout:
					StatService.onEvent(activity, "MyDownload",
							"androidmarket", 1);
					Intent downloadIntent = new Intent(activity,
							DownloadMusicActivity.class);
					startActivity(downloadIntent);
					break;

				case R.id.download_music_play_img:
					StatService.onEvent(activity, "PlayMyDownload",
							"androidmarket", 1);
					startPlayLocalMusic(0);
					break;
				}
			}
		}
	};

	private void playPersonalMusic() {
		// A null or empty list only shows a toast. Otherwise the list is shared with the
		// application, and playback starts from track 0 with no playlist info passed to playFm.
		if (application.collectedMusicInfoList == null || application.collectedMusicInfoList.size() == 0) {
			Toast.makeText(activity, getResources().getString(R.string.playlist_null), Toast.LENGTH_SHORT).show();
		} else {			
			application.musicList = application.collectedMusicInfoList;
			application.currentPlayingFMFrom = 4;
			application.currentPlayMusicPosition = 0;
			TelmeTixApplication.getInstance().playHelper
			.playFm(TelmeTixApplication.getInstance(), null, application.musicList, application.currentPlayMusicPosition);
			refreshPersonalMusicView();
			refreshDownloadMusicView();
			refreshCollectedFMListView();
		}
	}

	/**
	 * 获取歌单音乐列表
	 */
	private void getMusicList() {
		// Rebuilds application.fmAllList when its size differs from the network list, so the index
		// lookup below searches a current list.
		if (application.fmAllList.size() != application.internetFMList.size()) {
			application.setFMAllList();
		}
		application.currentFmInfo = fmList.get(currentFMPosition);
		String params[] = { fmList.get(currentFMPosition).getId() };
		KukeManager.getMusicList(activity, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@SuppressWarnings({ "unchecked" })
					@Override
					public void refereshView(ResultInfo object) {
						if (object != null && object.isSuccess()) {
							application.musicList = (List<MusicInfo>) object
									.getObject();
							application.currentPlayingFMFrom = 3;

							// The scan does not stop at a match, so the last playlist with the
							// same id wins. If none matches, application.currentFMPosition keeps
							// its previous value.
							for (int i = 0; i < application.fmAllList.size(); i++)// 根据选中的收藏fm的id在所有的fm列表找到与之id相同的fm元素，记录其在所有列表中的位置
							{
								FMInfo info = application.fmAllList.get(i);
								if (info.getId().equals(fmList.get(currentFMPosition)
										.getId())) {
									application.currentFMPosition = i;
								}
							}

							refreshPersonalMusicView();
							refreshDownloadMusicView();
							refreshCollectedFMListView();

							// Shuffle mode picks a position from the list size and the current
							// position. Otherwise playback starts at track 0.
							if (CommonUtils.getPlayStyle()) {// 随机播放
								application.currentPlayMusicPosition = CommonUtils
										.getRandomPosition(
												TelmeTixApplication
														.getInstance().musicList
														.size(),
												TelmeTixApplication
														.getInstance().currentPlayMusicPosition);
							} else {// 顺序播放
								application.currentPlayMusicPosition = 0;
							}
							TelmeTixApplication.getInstance().playHelper
									.playFm(
											TelmeTixApplication.getInstance(),
											application.currentFmInfo,
											application.musicList,
											application.currentPlayMusicPosition);
						} else {
							DialogUtils.info(activity, getResources().getString(R.string.internet_error), null);
						}
					}
				});
	}

	private void startPlayLocalMusic(int position) {
		// isEmpty is called on the result directly, so getLocalMusics must not return null here.
		List<MusicInfo> musicList = DownloadTaskDBUtils.getInstance().getLocalMusics();
		if (musicList.isEmpty()) {
			Toast.makeText(activity, "本地没有可播放歌曲", Toast.LENGTH_SHORT).show();
		} else {
			application.musicList = musicList;
			application.currentPlayingFMFrom = 5;
			application.currentPlayMusicPosition = position;
			TelmeTixApplication.getInstance().playHelper.playLocalMusic(TelmeTixApplication.getInstance(), 
							application.musicList, application.currentPlayMusicPosition);
			refreshPersonalMusicView();
			refreshDownloadMusicView();
			refreshCollectedFMListView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the animation and the ticker keeps the Timer thread from posting to this
		// activity's handler after it is destroyed.
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void cancelStopPlayBroadcast() {
		// The intent uses the same component and action, and the PendingIntent the same request
		// code 0, as setStopPlayBroadcast, so AlarmManager treats them as one alarm and this
		// cancels the armed alarm.
		Intent intent = new Intent(this, KKBroadcastReceiver.class);
		intent.setAction("com.telmetix.notification.ServiceReceiver.stopplay");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public void setStopPlayBroadcast(int time) {
		Intent intent = new Intent(this, KKBroadcastReceiver.class);
		intent.setAction("com.telmetix.notification.ServiceReceiver.stopplay");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		// The alarm fires at the current time plus `time` seconds; 1800 gives 30 minutes.
		// RTC_WAKEUP lets it fire while the device sleeps. Setting it again with the same
		// PendingIntent replaces the earlier alarm.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, time);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
	}

	/**
	 * Returns true only when it closed a visible picker. Closing always commits the chosen stop
	 * time.
	 */
	public boolean hideSetStopTimeWidget()// 隐藏设置自动关闭时间布局
	{
		if (setStopPlayTimeLayout.getVisibility() == View.VISIBLE) {
			setStopPlayTimeLayout.setVisibility(View.GONE);
			setStopPlayNotification();
			isShowTimeWidget = false;
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Called before leaving the screen, so a time chosen in the open picker is committed
		// rather than lost.
		hideSetStopTimeWidget();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		info();	
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainActivity and finishes this screen, instead of returning to whatever
		// screen opened it.
		startActivity(new Intent(this, MainActivity.class), false);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is fed to the detector before normal dispatch, so swipes and taps are seen
		// even over the list. The detector's result is ignored, so child views still receive the
		// event.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only the events that no child view consumed.
		return detector.onTouchEvent(event);
	}
}

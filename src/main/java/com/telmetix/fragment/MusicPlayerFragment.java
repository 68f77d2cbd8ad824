package com.telmetix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.TelmeTixApplication;
import com.telmetix.KukeLogin;
import com.telmetix.R;
import com.telmetix.adapter.PlaylistAdapter;
import com.telmetix.callback.DownCallBack;
import com.telmetix.callback.DownSingCallBack;
import com.telmetix.callback.ICallBack;
import com.telmetix.callback.MenuCallBack;
import com.telmetix.callback.RCallBack;
import com.telmetix.callback.RecommendCallBack;
import com.telmetix.callback.SingleCallBack;
import com.telmetix.db.KkMusicDB;
import com.telmetix.javabeans.FMLove;
import com.telmetix.javabeans.LeftInfo;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlaySing;
import com.telmetix.javabeans.PlayUrl;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.mywidget.MarqueeTextView;
import com.telmetix.mywidget.MultiViewGroup;
import com.telmetix.service.PlayMusicService;
import com.telmetix.util.TimeFormatUtils;
import com.telmetix.utils.AsyncImageLoader;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.LogUtils;
import com.telmetix.utils.SdUtils;
import com.telmetix.utils.ThreadLoad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint suppressions: ValidFragment covers the argument-taking constructors below, since the class
 * declares no no-argument one, and HandlerLeak covers the non-static Handler fields near the end.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class MusicPlayerFragment extends Fragment implements View.OnTouchListener {
	// Base for every play-address request; each method that builds downString appends CODE, then
	// vcode, lcode, itemcode, snid and uid in that order.
	private static final String PLAY_STRING = "http://api.player.example/api/music/play/address.json?code=";
	// Collect and uncollect endpoints; the save and delete handlers append userId, then "&lcode="
	// and the current track's l_code.
	private static final String TRACKLOVE_STRING = "http://catalog.player.example/app/collect/track/add?userId=";
	private static final String DELLOVE_STRING = "http://catalog.player.example/app/collect/track/delete?userId=";
	// Share page base, followed by the shared track's l_code, workid and item_code in the
	// showShare* methods.
	private static final String SHARE_STRING = "http://share.player.example/app/trackInfo?l_code=";
	private MultiViewGroup multiview;
	private ListView mLv_playlist;
	private ImageView mIv_model, mIv_save, mIv_del, mIv_up, mIv_share,
			mIv_musicpic;
	private ImageView mIv_down, mIv_diskball;
	private ImageView mIv_play, mIv_pause, mIv_next, mIv_prev;
	private MarqueeTextView mTv_fsing, mTv_sing;
	private TextView mTv_fartist, mTv_total, mTv_current, mTv_artist;
	private SeekBar mSb_progress;
	// List address read by initPlayurl. The first two constructors append the selected entry's
	// pro_app_id to it, and the two tag-list constructors replace it entirely.
	private String url = "http://catalog.player.example/app/customizeSongList/musicLibrarySongList?pro_app_id=";
	// Play address from the most recent play or download request. The download button reuses it
	// while it is non-empty, and each service track-change callback resets it to empty, so a
	// download after an automatic switch resolves the new track instead of reusing the old
	// address.
	private String playSing = "";
	// Last signed play-address request that was built; each Play*, load* method and initPlayurl
	// overwrites it before sending.
	private String downString = "";
	private List<LeftInfo.ChildrenEntity.SubChildEntity> subList;
	private int position;
	private List<PlayUrl> listPlay;
	private PlaylistAdapter adapter;
	private List<Music> rmList;
	// Each entry is "visible" for the row of the current track and "none" for every other row.
	// Every track change clears and rebuilds it, then notifies the adapter, so its length follows
	// the size of the active list.
	private List<String> ballList; // 小圆点状态集合
	private MediaPlayer player;
	// Index of the current track in whichever list is active (rmList, SSMList, SSLList, downList
	// or listPlay). The handlers read every track field through it, so it has to stay inside that
	// list's bounds.
	private int num = 0;
	// True while the playlist is collapsed; the expand button calls up() when it is true and
	// down() when it is false, then flips it.
	private boolean isUpWard = true;
	private TelmeTixApplication application;
	private boolean interfaceFlag = true;
	// One Timer for the fragment's whole life. Progress tasks are scheduled on it in onCreateView
	// and onResume; onDestroy cancels it, and a cancelled java.util.Timer throws
	// IllegalStateException on any further schedule.
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private boolean isLogin;
	private SharedPreferences sp;
	// Lets initPlayurl replace listPlay and mark row 0 only for the first reply; later calls keep
	// the stored list and just resolve the address for the current num.
	private boolean isFirst = true;
	// UID, CODE and Md5Key enter every signed play-address request: CODE and Md5Key are part of
	// the MD5 input, and CODE and UID also appear in the query.
	private static final String UID = "1";
	private static final String CODE = "YOUR_APP_CODE";
	private static final String Md5Key = "YOUR_MD5_KEY";
	private RequestQueue mRequest;
	private String userId;
	// Set once a track list is ready or an online address has been resolved. The download, share,
	// mode, play and next buttons show a toast instead of acting while it is false.
	private boolean isPlayed = false;
	// Handler created with the fragment; ThreadLoad download results are posted to it so the toast
	// and the isLoading reset run on its thread rather than on the thread that reports.
	private Handler handler = new Handler();
	// Set only by the recommendation constructor; every handler compares it with
	// "recommendMusicString" to pick the recommendation branch.
	private String marker = "";
	// Told the new index whenever the recommendation track is changed from this screen by a tap,
	// previous or next. It is public and static, so whoever assigns it last receives the calls,
	// and null means nothing is notified.
	public static RecommendCallBack recCallBack;

	// 离线下载
	private boolean isLoading;
	private List<String> idList;
	// Cover address handed to ThreadLoad with each download; the download handler sets it from the
	// current track of the active list.
	private String picLoad;
	private List<KkMusicDB> kkList;
	private List<SaveSingleMusic> SSLList;
	private List<SaveSingleMusic> SSMList;
	// Equals "downMusic" only when the single-String constructor was given that value, which
	// selects the downloaded-files branch in onCreateView and in every handler.
	private String downMusic = "";
	// Second handle on the same "normal" preferences, taken from the activity;
	// initPlaySing(String, int) writes isNowPlaying through its editor.
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	private List<LoadMessage> downList;

	public MusicPlayerFragment(int position,
			List<LeftInfo.ChildrenEntity.SubChildEntity> subList) {
		// Catalog flow: the selected entry's pro_app_id is appended to url, so position must be a
		// valid index into subList or the constructor throws.
		this.position = position;
		this.subList = subList;
		url += subList.get(position).getPro_app_id();
	}

	public MusicPlayerFragment(int position,
			List<LeftInfo.ChildrenEntity.SubChildEntity> subList, String str) {
		// Same as the two-argument form but also records str, which onCreateView compares with
		// "library" and "custom" to reuse the application's stored list instead of fetching a new
		// one.
		this.position = position;
		this.subList = subList;
		this.str = str;
		url += subList.get(position).getPro_app_id();
	}

	// 下载音乐
	public MusicPlayerFragment(String downMusic) {
		// Only downMusic is set, so str and marker keep their empty defaults; onCreateView reaches
		// the downloaded-tracks branch when the value is "downMusic".
		this.downMusic = downMusic;
	}

	// 自定义歌单
	public MusicPlayerFragment(String str, List<String> idList) {
		// str is recorded for onCreateView's branch choice, and the catalog url is replaced rather
		// than appended to.
		this.str = str;
		this.idList = idList;
		String ids = "";
		// Joins the ids with commas and no trailing separator: ["3", "7", "9"] gives "3,7,9", and
		// an empty list leaves nothing after tagId=.
		for (int i = 0; i < idList.size(); i++) {
			if (i == 0) {
				ids += idList.get(0);
			} else {
				ids += "," + idList.get(i);
			}
		}
		url = "http://catalog.player.example/app/customizeSongList/songListForCustomize?tagId="
				+ ids;
	}

	// 自定义歌单库
	public MusicPlayerFragment(List<String> idList) {
		// Same comma join as the previous constructor, but str stays empty, so onCreateView falls
		// through to fetching this url with initPlayurl.
		this.idList = idList;
		String ids = "";
		for (int i = 0; i < idList.size(); i++) {
			if (i == 0) {
				ids += idList.get(0);
			} else {
				ids += "," + idList.get(i);
			}
		}
		url = "http://catalog.player.example/app/customizeSongList/songListForCustomize?tagId="
				+ ids;
	}

	// 推荐
	public MusicPlayerFragment(List<Music> rmList, String marker) {
		// Recommendation flow: rmList is the playlist and marker selects the recommendation
		// branches, whose current index lives in CommondData.yaobai.
		super();
		this.rmList = rmList;
		this.marker = marker;
	}

	// 本地歌曲
	public MusicPlayerFragment(List<KkMusicDB> list, String publishmarket,
			int order) {
		// str takes publishmarket, so onCreateView branches on whatever value that string holds.
		this.kkList = list;
		this.str = publishmarket;
	}

	public MusicPlayerFragment(List<SaveSingleMusic> SSLList, String singleList,
			boolean boo) {
		// Saved single tracks: when singleList equals "SSLList", the SSLList branches drive
		// playback, using CommondData.singleMusic as the index.
		this.SSLList = SSLList;
		str = singleList;
	}

	/**
	 * 歌单列表
	 * 
	 * @param SSMList
	 * @param myMusic
	 * @param boo
	 */
	public MusicPlayerFragment(List<SaveSingleMusic> SSMList, String myMusic,
			boolean boo, int i) {
		// Saved menu tracks: when myMusic equals "SSMList", the SSMList branches drive playback
		// from CommondData.singleMenu. The trailing int only gives this overload a signature
		// distinct from the one above.
		this.SSMList = SSMList;
		str = myMusic;
	}

	// Play mode sent to PlayMusicService as the "model" extra; the mode button cycles it 0, 1, 2,
	// 0 and swaps the icon to match each value.
	private int model;

	// Chooses the list and adapter for the active source, registers the layout listener that binds
	// views and buttons, and installs the service callbacks. The branches are tested in the order
	// SSMList, SSLList, recommendation, library, custom, downloads, online fetch, so an earlier
	// match wins even if a later field is also set.
	@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_musicplayer, null);
		ShareSDK.initSDK(TelmeTixApplication.getContext());
		// sp and mSp both open the "normal" preferences file; login state and launchId are read
		// from sp, and userId stays null when logged out.
		application = (TelmeTixApplication) getActivity().getApplication();
		sp = TelmeTixApplication.getContext().getSharedPreferences("normal",
				60);
		mSp = getActivity().getSharedPreferences("normal", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			userId = sp.getString("launchId", "none");
		}
		// A task left from an earlier view of this same fragment is cancelled first, so only one
		// progress task ticks per second.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new ProgressTask();
		mTimer.schedule(mTimerTask, 0, 1000);
		ballList = new ArrayList<String>();
		// listPlay starts as an empty list so the online branch can give it to the adapter before
		// initPlayurl's reply fills it.
		listPlay = new ArrayList<PlayUrl>();
		// Shared MediaPlayer held by the application; the seek bar and the progress handler read
		// and seek it directly.
		player = TelmeTixApplication.getPlayerInstance();
		mRequest = Volley.newRequestQueue(TelmeTixApplication.getContext());
		if ("SSMList".equals(str)) {
			adapter = new PlaylistAdapter(TelmeTixApplication.getContext(),
					SSMList, "SSMList", true, 1);
			// num starts from the static index, so reopening the screen resumes at the track last
			// chosen in that list.
			num = CommondData.singleMenu;
			mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
			multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
			mLv_playlist.setAdapter(adapter);
		} else if ("SSLList".equals(str)) {
			adapter = new PlaylistAdapter(TelmeTixApplication.getContext(),
					SSLList, "SSLList", true);
			num = CommondData.singleMusic;
			mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
			multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
			mLv_playlist.setAdapter(adapter);
		} else if ("recommendMusicString".equals(marker)) {
			adapter = new PlaylistAdapter(TelmeTixApplication.getContext(),
					rmList, "recommendMusicString");
			num = CommondData.yaobai;
			mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
			multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
			mLv_playlist.setAdapter(adapter);
		} else if ("library".equals(str)) {
			// Library mode reuses the list and index stored by an earlier online fetch. With 4
			// tracks and a stored num of 2, ballList becomes none, none, visible, none.
			listPlay = application.getListPlay();
			if (listPlay != null && listPlay.size() > 0) {
				num = application.getNum();
				ballList.clear();
				for (int i = 0; i < listPlay.size(); i++) {
					if (i == num) {
						ballList.add("visible");
					} else {
						ballList.add("none");
					}
				}
			}
			adapter = new PlaylistAdapter(TelmeTixApplication.getContext(),
					listPlay, ballList);
			mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
			multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
			mLv_playlist.setAdapter(adapter);
			isPlayed = true;
		} else if (str.equals("custom")) {
			listPlay = application.getListPlay();
			num = application.getNum();
			ballList.clear();
			for (int i = 0; i < listPlay.size(); i++) {
				if (i == num) {
					ballList.add("visible");
				} else {
					ballList.add("none");
				}
			}
			adapter = new PlaylistAdapter(TelmeTixApplication.getContext(),
					listPlay, ballList);
			mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
			multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
			mLv_playlist.setAdapter(adapter);
			isPlayed = true;
		} else {// 以下内容为 下载界面的音乐 在线音乐已经在上面存储
			if (downMusic.equals("downMusic")) {
				// Downloaded tracks come from the application's list; the marker row is taken from
				// the index the application stored in PlayDownMusic or the download callback.
				downList = application.getDownList();
				adapter = new PlaylistAdapter(
						TelmeTixApplication.getContext(), ballList, downList,
						"down");
				mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
				multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
				mLv_playlist.setAdapter(adapter);

				num = application.getNum();
				ballList.clear();
				for (int i = 0; i < downList.size(); i++) {
					if (i == num) {
						ballList.add("visible");
					} else {
						ballList.add("none");
					}
				}
			} else {
				// Online flow: initPlayurl runs asynchronously, so the adapter is set on the
				// still-empty listPlay and ballList and is refreshed when the reply arrives.
				showToast(getActivity(), "稍等,正在加载...");
				initPlayurl();
				adapter = new PlaylistAdapter(
						TelmeTixApplication.getContext(), listPlay, ballList);
				mLv_playlist = (ListView) view.findViewById(R.id.lv_fm_playlist);
				multiview = (MultiViewGroup) view.findViewById(R.id.multiview);
				mLv_playlist.setAdapter(adapter);
			}
		}
		// A tap makes the tapped row current. The matching branch records the index in num and,
		// for saved and recommendation lists, in the matching CommondData field; starts resolving
		// or playing the track; updates both title and artist pairs and the cover; and moves the
		// visible marker. changeCollectBtn then syncs the collect icons.
		mLv_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({})
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showToast(getActivity(), "稍等,正在加载...");
				if ("recommendMusicString".equals(marker)) {
					CommondData.yaobai = position;
					num = position;
					// The recommendation listener is told the new index only after the request for
					// its play address has been queued.
					PlayMusic(num);
					if (recCallBack != null)
						recCallBack.sendMessage(num);
					mTv_fsing.setText(rmList.get(CommondData.yaobai)
							.getTrack_title());
					// An empty artist shows the fixed placeholder text on both pages; otherwise
					// track_intro is shown there, not the artist.
					if (rmList.get(CommondData.yaobai).getArtist().equals("")) {
						mTv_fartist.setText("Music will find U.");
						mTv_artist.setText("Music will find U.");
					} else {
						mTv_fartist.setText(rmList.get(CommondData.yaobai)
								.getTrack_intro());
						mTv_artist.setText(rmList.get(CommondData.yaobai)
								.getTrack_intro());
					}
					mTv_sing.setText(rmList.get(CommondData.yaobai)
							.getTrack_title());
					String img = rmList.get(CommondData.yaobai).getImg();
					ImageLoader loader = ImageLoader.getInstance();
					DisplayImageOptions options = initOptions();
					loader.displayImage(img, mIv_musicpic, options);
					ballList.clear();
					for (int i = 0; i < listPlay.size(); i++) {
						if (i == position) {
							ballList.add("visible");
						} else {
							ballList.add("none");
						}
					}
					adapter.notifyDataSetChanged();
				} else if ("SSMList".equals(str)) {
					CommondData.singleMenu = position;
					num = position;
					PlayMenuMusic(num);
					mTv_fsing.setText(SSMList.get(CommondData.singleMenu)
							.getTitle());
					mTv_fartist.setText(SSMList.get(CommondData.singleMenu)
							.getMusician());
					mTv_sing.setText(SSMList.get(CommondData.singleMenu)
							.getTitle());
					mTv_artist.setText(SSMList.get(CommondData.singleMenu)
							.getMusician());
					String img = SSMList.get(CommondData.singleMenu).getImg();
					ImageLoader loader = ImageLoader.getInstance();
					DisplayImageOptions options = initOptions();
					loader.displayImage(img, mIv_musicpic, options);
					ballList.clear();
					for (int i = 0; i < SSMList.size(); i++) {
						if (i == position) {
							ballList.add("visible");
						} else {
							ballList.add("none");
						}
					}
					adapter.notifyDataSetChanged();
				} else if ("SSLList".equals(str)) {
					CommondData.singleMusic = position;
					num = position;
					PlaySingleMusic(num);
					mTv_fsing.setText(SSLList.get(CommondData.singleMusic)
							.getTitle());
					mTv_fartist.setText(SSLList.get(CommondData.singleMusic)
							.getMusician());
					mTv_sing.setText(SSLList.get(CommondData.singleMusic)
							.getTitle());
					mTv_artist.setText(SSLList.get(CommondData.singleMusic)
							.getMusician());
					String img = SSLList.get(CommondData.singleMusic).getImg();
					ImageLoader loader = ImageLoader.getInstance();
					DisplayImageOptions options = initOptions();
					loader.displayImage(img, mIv_musicpic, options);
					ballList.clear();
					for (int i = 0; i < SSLList.size(); i++) {
						if (i == position) {
							ballList.add("visible");
						} else {
							ballList.add("none");
						}
					}
					adapter.notifyDataSetChanged();
				} else if (downMusic.equals("downMusic")) {
					num = position;
					PlayDownMusic(num);
					ballList.clear();
					for (int i = 0; i < downList.size(); i++) {
						if (i == num) {
							ballList.add("visible");
						} else {
							ballList.add("none");
						}
					}
					adapter.notifyDataSetChanged();
					mTv_fsing.setText(downList.get(num).getMusicName());
					mTv_fartist.setText(downList.get(num).getArtistName());
					mTv_sing.setText(downList.get(num).getMusicName());
					mTv_artist.setText(downList.get(num).getArtistName());
					initDownPic();
				} else {
					// Online list: only num is set here; initPlayurl re-resolves the address, and
					// its reply updates the texts, cover and markers again.
					num = position;
					initPlayurl();
					ballList.clear();
					for (int i = 0; i < listPlay.size(); i++) {
						if (i == position) {
							ballList.add("visible");
						} else {
							ballList.add("none");
						}
					}
					adapter.notifyDataSetChanged();
				}
				changeCollectBtn();
			}
		});
		// Runs on every layout pass of multiview. View references and click listeners are set
		// again on each pass, but the k == 0 checks limit the now-playing fill-in to the first
		// pass, after which k is 1. The text and image fields stay null until this has run once,
		// so any code that touches them relies on a layout having happened.
		multiview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("DefaultLocale")
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Child 0 holds the cover and the first title and artist pair; child 1
						// holds the controls, the second pair, the seek bar and the time labels.
						childAt0 = multiview.getChildAt(0);
						childAt1 = multiview.getChildAt(1);
						mIv_model = (ImageView) childAt1
								.findViewById(R.id.iv_mp_model);
						mIv_save = (ImageView) childAt1
								.findViewById(R.id.iv_mp_save);
						mIv_del = (ImageView) childAt1
								.findViewById(R.id.iv_mp_del);
						mIv_share = (ImageView) childAt1
								.findViewById(R.id.iv_mp_share);
						mIv_down = (ImageView) childAt1
								.findViewById(R.id.iv_mp_down);
						mIv_diskball = (ImageView) childAt1
								.findViewById(R.id.imageview_mp_diskball);
						mIv_musicpic = (ImageView) childAt0
								.findViewById(R.id.imageview_mp_musicpic);
						mIv_up = (ImageView) childAt1
								.findViewById(R.id.iv_fm_up);
						mTv_fsing = (MarqueeTextView) childAt0
								.findViewById(R.id.textview_mp_sing);
						mTv_fartist = (TextView) childAt0
								.findViewById(R.id.textview_mp_artist);
						mTv_sing = (MarqueeTextView) childAt1
								.findViewById(R.id.tv_fm_sing);
						mTv_artist = (TextView) childAt1
								.findViewById(R.id.tv_fm_artist);
						// 播放图标
						mIv_play = (ImageView) childAt1
								.findViewById(R.id.imageview_mp_disk);
						// 暂停图标
						mIv_pause = (ImageView) childAt1
								.findViewById(R.id.imageview_mp_pause);
						// 下一首图标
						mIv_next = (ImageView) childAt1
								.findViewById(R.id.imageview_mp_next);
						// 上一首图标
						mIv_prev = (ImageView) childAt1
								.findViewById(R.id.imageview_mp_prev);
						mSb_progress = (SeekBar) childAt1
								.findViewById(R.id.seekbar_mp_seekbar);
						mTv_current = (TextView) childAt1
								.findViewById(R.id.tv_current);
						mTv_total = (TextView) childAt1
								.findViewById(R.id.tv_total);
						// Dragging the bar seeks the shared player only when the finger lifts; see
						// SeekBarChangeEvent.
						mSb_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
						// 以下是Adapter显示载入的信息
						if ("SSMList".equals(str) && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							// Returning here skips k++ and all of the listener wiring below, so
							// with an empty list the buttons stay unwired and the next layout pass
							// tries again.
							if (SSMList.size() == 0) {
								return;
							}
							mTv_fsing.setText(SSMList
									.get(CommondData.singleMenu).getTitle());
							mTv_fartist.setText(SSMList
									.get(CommondData.singleMenu).getMusician());
							mTv_sing.setText(SSMList.get(CommondData.singleMenu)
									.getTitle());
							mTv_artist.setText(SSMList
									.get(CommondData.singleMenu).getMusician());
							// A linear interpolator keeps the disc rotation at an even speed
							// instead of easing in and out on each cycle.
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = SSMList.get(CommondData.singleMenu).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							// The collect icons are synced only for a logged-in user; otherwise
							// they keep their layout defaults.
							if (isLogin) {
								changeCollectBtn();
							}
							k++;
						} else if ("SSLList".equals(str) && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							if (SSLList.size() == 0) {
								return;
							}
							mTv_fsing.setText(SSLList
									.get(CommondData.singleMusic).getTitle());
							mTv_fartist.setText(SSLList
									.get(CommondData.singleMusic).getMusician());
							mTv_sing.setText(SSLList
									.get(CommondData.singleMusic).getTitle());
							mTv_artist.setText(SSLList
									.get(CommondData.singleMusic).getMusician());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = SSLList.get(CommondData.singleMusic).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							if (isLogin) {
								changeCollectBtn();
							}
							k++;
						} else if ("recommendMusicString".equals(marker) && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							if (rmList.size() == 0) {
								return;
							}
							mTv_fsing.setText(rmList.get(CommondData.yaobai)
									.getTrack_title());
							if (rmList.get(CommondData.yaobai).getArtist()
									.equals("")) {
								mTv_fartist.setText("Music will find U.");
								mTv_artist.setText("Music will find U.");
							} else {
								mTv_fartist.setText(rmList
										.get(CommondData.yaobai)
										.getTrack_intro());
								mTv_artist.setText(rmList.get(
										CommondData.yaobai).getTrack_intro());
							}
							mTv_sing.setText(rmList.get(CommondData.yaobai)
									.getTrack_title());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = rmList.get(CommondData.yaobai).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							if (isLogin) {
								changeCollectBtn();
							}
							k++;
						} else if (downMusic.equals("downMusic") && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							if (downList.size() == 0) {
								return;
							}
							mTv_fsing.setText(downList.get(num).getMusicName());
							mTv_fartist.setText(downList.get(num)
									.getArtistName());
							mTv_sing.setText(downList.get(num).getMusicName());
							mTv_artist
									.setText(downList.get(num).getArtistName());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							// 下载的音乐界面的图片处理
							initDownPic();
							k++;
						} else if ("library".equals(str) && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							if (listPlay.size() == 0) {
								return;
							}
							mTv_fsing.setText(listPlay.get(num).getTitle());
							mTv_fartist
									.setText(listPlay.get(num).getMusician());
							mTv_sing.setText(listPlay.get(num).getTitle());
							mTv_artist.setText(listPlay.get(num).getMusician());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = listPlay.get(num).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							if (isLogin) {
								changeCollectBtn();
							}
							ballList.clear();
							for (int i = 0; i < listPlay.size(); i++) {
								if (i == num) {
									ballList.add("visible");
								} else {
									ballList.add("none");
								}
							}
							adapter.notifyDataSetChanged();
							k++;
						} else if ("custom".equals(str) && k == 0) {
							isPlayed = true;
							mIv_play.setVisibility(View.VISIBLE);
							mIv_pause.setVisibility(View.GONE);
							if (listPlay.size() == 0) {
								return;
							}
							mTv_fsing.setText(listPlay.get(num).getTitle());
							mTv_fartist
									.setText(listPlay.get(num).getMusician());
							mTv_sing.setText(listPlay.get(num).getTitle());
							mTv_artist.setText(listPlay.get(num).getMusician());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = listPlay.get(num).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							if (isLogin) {
								changeCollectBtn();
							}
							ballList.clear();
							for (int i = 0; i < listPlay.size(); i++) {
								if (i == num) {
									ballList.add("visible");
								} else {
									ballList.add("none");
								}
							}
							adapter.notifyDataSetChanged();
							k++;
						}
						// 以下为图标交互处理
						// 下载歌曲
						mIv_down.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"download_music");
								if (isPlayed) {
									if (!isLoading) {
										isLoading = true;
										String singName;
										String artistName;
										// Title, artist and cover come from the first branch that
										// matches: recommendation, SSMList, SSLList, downloads,
										// then the online list.
										if ("recommendMusicString".equals(marker)) {
											singName = rmList.get(num)
													.getTrack_title();
											artistName = rmList.get(num)
													.getArtist();
											picLoad = rmList.get(num).getImg();
										} else if ("SSMList".equals(str)) {
											singName = SSMList.get(num)
													.getTitle();
											artistName = SSMList.get(num)
													.getMusician();
											picLoad = SSMList.get(num).getImg();
										} else if ("SSLList".equals(str)) {
											singName = SSLList.get(num).getTitle();
											artistName = SSLList.get(num).getMusician();
											picLoad = SSLList.get(num).getImg();
										} else if (downList != null) {
											singName = downList.get(num).getMusicName();
											artistName = downList.get(num).getArtistName();
										} else {
											singName = listPlay.get(num)
													.getTitle();
											artistName = listPlay.get(num)
													.getMusician();
											picLoad = listPlay.get(num).getImg();
										}
										// Empty names get fixed defaults so the file name never
										// reduces to a bare "&".
										if (singName.equals("")) {
											singName = "Classical Music";
										}
										if (artistName.equals("")) {
											artistName = "Music will find U";
										}
										// For title "Song" and artist "Band" the target file is
										// the SD path, then /kkFMload/Song&Band%.mp3, and it is
										// checked for existence first.
										String total_name = singName + "&"
												+ artistName;
										String musicSd = SdUtils.getSdPath()
												+ "/kkFMload/" + total_name
												+ "%.mp3";
										File f = new File(musicSd);
										if (f.exists()) {
											showToast(getActivity(), "歌曲已下载");
											isLoading = false;
										} else {
											showToast(getActivity(), "正在下载");
											// With no address cached from playback, the matching
											// load* method resolves one before downloading;
											// otherwise ThreadLoad starts at once with the address
											// from the last play request.
											if (TextUtils.isEmpty(playSing)) {
												if ("recommendMusicString"
														.equals(marker)) {
													loadRecommend(total_name);
												} else if ("SSMList"
														.equals(str) || "SSLList".equals(str)) {
													loadMenu(total_name);
												} else {
													loadLibrary(total_name);
												}
											} else {
												ThreadLoad
														.loading(playSing,
																picLoad,
																total_name,
																new DownCallBack() {

																	@Override
																	public void sendMessage(
																			final boolean flag) {
																		handler.post(new Runnable() {

																			@Override
																			public void run() {
																				if (flag) {
																					showToast(
																							getActivity(),
																							"下载成功");
																					isLoading = false;
																				} else {
																					showToast(
																							getActivity(),
																							"下载失败");
																					isLoading = false;
																				}
																			}
																		});
																	}
																});
											}
										}
									} else {
										showToast(getActivity(), "歌曲正在下载");
									}
								} else {
									showToast(getActivity(), "暂无歌曲");
								}
							}
						});
						// 点击展开歌单列表
						mIv_up.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("DefaultLocale")
							@Override
							public void onClick(View v) {
								if (isUpWard) {
									multiview.up(mLv_playlist);
									isUpWard = false;
								} else {
									multiview.down(mLv_playlist);
									isUpWard = true;
								}
							}
						});
						// 分享歌曲
						mIv_share.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPlayed) {
									if ("recommendMusicString".equals(marker)) {
										downloadRecommendMusicPic();
									} else if ("SSMList".equals(str)) {
										showShareMenu();
									} else if ("SSLList".equals(str)) {
										showShareSingle();
									} else if (downMusic.equals("downMusic")) {
										showToast(getActivity(), "本地歌曲暂不支持分享功能");
									} else {
										showShare();
									}
								} else {
									showToast(getActivity(), "暂无歌曲");
								}
							}
						});
						// 收藏歌曲
						mIv_save.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!isLogin) {
									Intent intent = new Intent(
											TelmeTixApplication.getContext(),
											KukeLogin.class);
									startActivity(intent);
								} else {
									// onResume checks this application flag before refreshing the
									// collect icons.
									TelmeTixApplication.getApplication().hasDeleteCollect = true;
									String lcode = "";
									String collectUrl = "";
									// 收藏歌曲 并保存为SaveSingleMusic对象
									if (isPlayed) {
										SaveSingleMusic savedMusic = new SaveSingleMusic();
										// The source is chosen by which list field is non-null,
										// starting with rmList, rather than by the marker and str
										// checks the other handlers use.
										if (rmList != null) {
											Music music = rmList.get(num);
											savedMusic.setImg(music.getImg());
											savedMusic.setItem_code(music
													.getItem_code());
											savedMusic.setL_code(music
													.getL_code());
											savedMusic.setMusician(music
													.getArtist());
											savedMusic.setTitle(music
													.getTrack_title());
											savedMusic.setWorkid(music.getWorkid());
											lcode = rmList.get(num).getL_code();
										} else if (SSMList != null) {
											// For saved lists the list entry itself is stored, so
											// the collected list and SSMList or SSLList hold the
											// same object.
											savedMusic = SSMList.get(num);
											lcode = SSMList.get(num).getL_code();
										} else if (SSLList != null) {
											savedMusic = SSLList.get(num);
											lcode = SSLList.get(num).getL_code();
										} else { // 处理在线和本地问题
											if (downList != null) {
												showToast(getActivity(), "本地歌曲暂不支持收藏至网络");
												return;
											} else if (listPlay != null) {
												PlayUrl music = listPlay
														.get(num);
												savedMusic.setImg(music.getImg());
												savedMusic.setItem_code(music
														.getItem_code());
												savedMusic.setL_code(music
														.getL_code());
												savedMusic.setMusician(music
														.getMusician());
												savedMusic.setTitle(music
														.getTitle());
												savedMusic.setWorkid(String.valueOf(music
														.getWorkid()));
												lcode = listPlay.get(num)
														.getL_code();
											}
										}
										// The local lists and icons change only when an l_code
										// exists, but the collect request below is sent in every
										// case that reaches it.
										if (savedMusic.getL_code() != null) {
											TelmeTixApplication.collectedMusicIdList
													.add(0, savedMusic
															.getL_code());
											TelmeTixApplication.collectedMusicList
													.add(0, savedMusic);
											// 设为已收藏
											mIv_del.setVisibility(View.VISIBLE);
											mIv_save.setVisibility(View.GONE);
											showToast(getActivity(), "收藏成功");
										}
										collectUrl = TRACKLOVE_STRING + userId
												+ "&lcode=" + lcode;
										initCollect(collectUrl);
									} else {
										showToast(getActivity(), "暂无歌曲");
									}
								}
							}
						});
						// 删除歌曲
						mIv_del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!isLogin) {
									Intent intent = new Intent(
											TelmeTixApplication.getContext(),
											KukeLogin.class);
									startActivity(intent);
								} else {
									TelmeTixApplication.getApplication().hasDeleteCollect = true;
									String lcode = "";
									String delUrl = "";
									if (rmList != null) {
										lcode = rmList.get(num).getL_code();
									} else if (SSMList != null) {
										lcode = SSMList.get(num).getL_code();
									} else if (SSLList != null) {
										lcode = SSLList.get(num).getL_code();
									} else { // 处理在线和本地问题
										if (downList != null) {
											showToast(getActivity(), "本地歌曲暂不支持收藏至网络");
											return;
										} else if (listPlay != null) {
											lcode = listPlay.get(num)
													.getL_code();
										}
									}
									if (!TextUtils.isEmpty(lcode)
											&& TelmeTixApplication.collectedMusicIdList
													.contains(lcode)) {
										int position = TelmeTixApplication.collectedMusicIdList
												.indexOf(lcode);
										TelmeTixApplication.collectedMusicList
												.remove(position);
										TelmeTixApplication.collectedMusicIdList
												.remove(position);
										// 设为未收藏
										mIv_del.setVisibility(View.GONE);
										mIv_save.setVisibility(View.VISIBLE);
										showToast(getActivity(), "删除成功");
									}
									delUrl = DELLOVE_STRING + userId
											+ "&lcode=" + lcode;
									initDel(delUrl);
								}
							}
						});
						// 模式
						mIv_model.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("InlinedApi")
							@Override
							public void onClick(View v) {
								if (isPlayed) {
									if (model == 0) {
										mIv_model
												.setImageResource(R.drawable.one);
										model = 1;
										Intent intent = new Intent(
												TelmeTixApplication
														.getContext(),
												PlayMusicService.class);
										intent.putExtra("model", model);
										TelmeTixApplication.getContext()
												.startService(intent);
									} else if (model == 1) {
										mIv_model
												.setImageResource(R.drawable.suiji);
										model = 2;
										Intent intent = new Intent(
												TelmeTixApplication
														.getContext(),
												PlayMusicService.class);
										intent.putExtra("model", model);
										TelmeTixApplication.getContext()
												.startService(intent);
									} else if (model == 2) {
										mIv_model
												.setImageResource(R.drawable.btn1);
										model = 0;
										Intent intent = new Intent(
												TelmeTixApplication
														.getContext(),
												PlayMusicService.class);
										intent.putExtra("model", model);
										TelmeTixApplication.getContext()
												.startService(intent);
									}
								} else {
									showToast(getActivity(), "暂无歌曲");
								}
							}
						});
						// 播放
						mIv_play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPlayed) {
									// For recommendations on a screen already filled in (k == 1),
									// when the application has no playingUrl yet, the address is
									// resolved through PlayMusic instead of sending state 1 for an
									// index that has no address.
									if ("recommendMusicString".equals(marker)
											&& k == 1) {
										if (TelmeTixApplication
												.getApplication().playingUrl == null) {
											PlayMusic(num);
											return;
										}
									}
									Intent intent = new Intent();
									intent.setClass(
											TelmeTixApplication.getContext(),
											PlayMusicService.class);
									Bundle bundle = new Bundle();
									// state 1 is what the play button sends, with dex carrying the
									// current num.
									bundle.putInt("state", 1);
									bundle.putInt("dex", num);
									intent.putExtras(bundle);
									mIv_play.setVisibility(View.GONE);
									mIv_pause.setVisibility(View.VISIBLE);
									LinearInterpolator li = new LinearInterpolator();
									Animation loadAnimation = AnimationUtils
											.loadAnimation(
													TelmeTixApplication
															.getContext(),
													R.anim.rotate_animation);
									// fillAfter keeps the disc at the angle where the animation
									// ends rather than snapping back.
									loadAnimation.setFillAfter(true);
									loadAnimation.setInterpolator(li);
									mIv_diskball.startAnimation(loadAnimation);
									TelmeTixApplication.getContext()
											.startService(intent);
								} else {
									showToast(getActivity(), "正在加载...");
								}
							}
						});
						// 暂停
						mIv_pause.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Pausing sends state 2 with dex, stops the disc rotation and
								// stores false for isNowPlaying in the "normal" preferences.
								mIv_play.setVisibility(View.VISIBLE);
								mIv_pause.setVisibility(View.GONE);
								mIv_diskball.clearAnimation();
								Intent intent = new Intent();
								intent.setClass(TelmeTixApplication
										.getContext(), PlayMusicService.class);
								Bundle bundle = new Bundle();
								bundle.putInt("state", 2);
								bundle.putInt("dex", num);
								intent.putExtras(bundle);
								TelmeTixApplication.getContext().startService(
										intent);

								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("isNowPlaying", !true);
								edit.commit();
							}
						});
						// 上一首
						mIv_prev.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings({})
							@Override
							public void onClick(View v) {
								// Steps back one track in the active list and stops at index 0
								// with a toast instead of wrapping to the end. The index drops
								// only while index + 1 is within the list size; with 5 tracks,
								// index 3 becomes 2.
								if ("SSMList".equals(str)) {
									if (CommondData.singleMenu == 0) {
										showToast(getActivity(), "没有上一首曲目");
										return;
									} else {
										if (CommondData.singleMenu != 0
												&& (CommondData.singleMenu + 1) <= SSMList
														.size()) {
											CommondData.singleMenu--;
											showToast(getActivity(), "正在加载...");
											num = CommondData.singleMenu;
											PlayMenuMusic(num);
										}
										mTv_fsing
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getTitle());
										mTv_fartist
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getMusician());
										mTv_sing.setText(SSMList
												.get(CommondData.singleMenu)
												.getTitle());
										mTv_artist
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getMusician());
										String img = SSMList
												.get(CommondData.singleMenu)
												.getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									}
								} else if ("SSLList".equals(str)) {
									if (CommondData.singleMusic == 0) {
										showToast(getActivity(), "没有上一首曲目");
										return;
									} else {
										if (CommondData.singleMusic != 0
												&& (CommondData.singleMusic + 1) <= SSLList
														.size()) {
											CommondData.singleMusic--;
											showToast(getActivity(), "正在加载...");
											num = CommondData.singleMusic;
											PlaySingleMusic(num);
										}
										mTv_fsing
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getTitle());
										mTv_fartist
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getMusician());
										mTv_sing.setText(SSLList
												.get(CommondData.singleMusic)
												.getTitle());
										mTv_artist
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getMusician());
										String img = SSLList
												.get(CommondData.singleMusic)
												.getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									}
								} else if ("recommendMusicString".equals(marker)) {
									if (CommondData.yaobai == 0) {
										showToast(getActivity(), "没有上一首曲目");
										return;
									} else {
										if (CommondData.yaobai != 0
												&& (CommondData.yaobai + 1) <= rmList
														.size()) {
											CommondData.yaobai--;
											showToast(getActivity(), "正在加载...");
											num = CommondData.yaobai;
											PlayMusic(num);
											// The recommendation listener is told only when the
											// index actually moved.
											if (recCallBack != null)
												recCallBack.sendMessage(num);
										}
										mTv_fsing.setText(rmList.get(
												CommondData.yaobai)
												.getTrack_title());
										if (rmList.get(CommondData.yaobai)
												.getArtist().equals("")) {
											mTv_fartist
													.setText("Music will find U.");
											mTv_artist
													.setText("Music will find U.");
										} else {
											mTv_fartist.setText(rmList.get(
													CommondData.yaobai)
													.getTrack_intro());
											mTv_artist.setText(rmList.get(
													CommondData.yaobai)
													.getTrack_intro());
										}
										mTv_sing.setText(rmList.get(
												CommondData.yaobai)
												.getTrack_title());
										String img = rmList.get(
												CommondData.yaobai).getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									}
								} else if (downMusic.equals("downMusic")) {
									// Downloaded tracks compare num itself with the list size,
									// move back one, and then rebuild the markers and local cover
									// directly, since no network reply follows.
									if (num == 0) {
										showToast(getActivity(), "没有上一首曲目");
										return;
									} else {
										if (num != 0 && (num) <= downList.size()) {
											num--;
											showToast(getActivity(), "正在加载...");
											PlayDownMusic(num);
										}
										ballList.clear();
										for (int i = 0; i < downList.size(); i++) {
											if (i == num) {
												ballList.add("visible");
											} else {
												ballList.add("none");
											}
										}
										adapter.notifyDataSetChanged();
										mTv_fsing.setText(downList.get(num)
												.getMusicName());
										mTv_fartist.setText(downList.get(num)
												.getArtistName());
										mTv_sing.setText(downList.get(num)
												.getMusicName());
										mTv_artist.setText(downList.get(num)
												.getArtistName());
										initDownPic();
									}
								} else {
									// Online list: only num moves here; initPlayurl's reply
									// updates the texts, cover and markers.
									if (num == 0) {
										showToast(getActivity(), "没有上一首曲目");
										return;
									} else {
										if (num != 0
												&& (num + 1) <= listPlay.size()) {
											num--;
											showToast(getActivity(), "正在加载...");
											initPlayurl();
										}
									}
								}
								// Runs on every previous press, so the collect icons follow the
								// new num for all sources.
								changeCollectBtn();
							}
						});
						// 下一首
						mIv_next.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings({})
							@Override
							public void onClick(View v) {
								if (isPlayed) {
									if ("SSMList".equals(str)) {
										CommondData.singleMenu++;
										if ((CommondData.singleMenu + 1) <= SSMList
												.size()) {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											num = CommondData.singleMenu;
											PlayMenuMusic(num);
										} else {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											CommondData.singleMenu = 0;
											num = CommondData.singleMenu;
											PlayMenuMusic(num);
										}
										mTv_fsing
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getTitle());
										mTv_fartist
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getMusician());
										mTv_sing.setText(SSMList
												.get(CommondData.singleMenu)
												.getTitle());
										mTv_artist
												.setText(SSMList
														.get(CommondData.singleMenu)
														.getMusician());
										String img = SSMList
												.get(CommondData.singleMenu)
												.getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									} else if ("SSLList".equals(str)) {
										CommondData.singleMusic++;
										if ((CommondData.singleMusic + 1) <= SSLList
												.size()) {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											num = CommondData.singleMusic;
											PlaySingleMusic(num);
										} else {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											CommondData.singleMusic = 0;
											num = CommondData.singleMusic;
											PlaySingleMusic(num);
										}
										mTv_fsing
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getTitle());
										mTv_fartist
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getMusician());
										mTv_sing.setText(SSLList
												.get(CommondData.singleMusic)
												.getTitle());
										mTv_artist
												.setText(SSLList
														.get(CommondData.singleMusic)
														.getMusician());
										String img = SSLList
												.get(CommondData.singleMusic)
												.getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									} else if (downMusic.equals("downMusic")) {
										// Downloaded tracks wrap the same way, then rebuild the
										// markers and local cover here because no reply follows.
										num++;
										if ((num + 1) <= downList.size()) {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											PlayDownMusic(num);
										} else {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											num = 0;
											PlayDownMusic(num);
										}
										ballList.clear();
										for (int i = 0; i < downList.size(); i++) {
											if (i == num) {
												ballList.add("visible");
											} else {
												ballList.add("none");
											}
										}
										adapter.notifyDataSetChanged();
										mTv_fsing.setText(downList.get(num)
												.getMusicName());
										mTv_fartist.setText(downList.get(num)
												.getArtistName());
										mTv_sing.setText(downList.get(num)
												.getMusicName());
										mTv_artist.setText(downList.get(num)
												.getArtistName());

										initDownPic();
									} else if ("recommendMusicString"
											.equals(marker)) {
										CommondData.yaobai++;
										if ((CommondData.yaobai + 1) <= rmList
												.size()) {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											num = CommondData.yaobai;
											PlayMusic(num);
										} else {
											showToast(getActivity(), "正在加载...");
											adapter.notifyDataSetChanged();
											CommondData.yaobai = 0;
											num = CommondData.yaobai;
											PlayMusic(num);
										}
										// Unlike the previous button, the listener is told on
										// every next press, including the wrap to 0.
										if (recCallBack != null)
											recCallBack.sendMessage(num);
										mTv_fsing.setText(rmList.get(
												CommondData.yaobai)
												.getTrack_title());
										if (rmList.get(CommondData.yaobai)
												.getArtist().equals("")) {
											mTv_fartist
													.setText("Music will find U.");
											mTv_artist
													.setText("Music will find U.");
										} else {
											mTv_fartist.setText(rmList.get(
													CommondData.yaobai)
													.getTrack_intro());
											mTv_artist.setText(rmList.get(
													CommondData.yaobai)
													.getTrack_intro());
										}
										mTv_sing.setText(rmList.get(
												CommondData.yaobai)
												.getTrack_title());
										String img = rmList.get(
												CommondData.yaobai).getImg();
										ImageLoader loader = ImageLoader
												.getInstance();
										DisplayImageOptions options = initOptions();
										loader.displayImage(img,
												mIv_musicpic, options);
									} else {
										// Online list: only num moves; initPlayurl's reply fills
										// in the new track's details.
										num++;
										if ((num + 1) <= listPlay.size()) {
											showToast(getActivity(), "正在加载...");
											initPlayurl();
										} else {
											num = 0;
											showToast(getActivity(), "正在加载...");
											initPlayurl();
										}
									}
									// The pause icon appears right away for every source, before
									// any address reply has arrived.
									mIv_play.setVisibility(View.GONE);
									mIv_pause.setVisibility(View.VISIBLE);
								} else {
									showToast(getActivity(), "正在加载...");
								}
								changeCollectBtn();
							}
						});
					}
				});
		// 推荐列表切歌回调
		if (interfaceFlag) {
			// PlayMusicService calls these static hooks when it changes tracks by itself. Because
			// they are static fields, the most recently created view replaces any earlier
			// fragment's hook. Each one clears playSing, adopts the new index, refreshes texts,
			// cover and markers, and re-syncs the collect icons when logged in.
			PlayMusicService.recallBack = new RCallBack() {
				@Override
				public void sendMessage(int order) {
					playSing = "";
					num = order;
					if (rmList != null) {
						mTv_fsing.setText(rmList.get(num).getTrack_title());
						mTv_sing.setText(rmList.get(num).getTrack_title());
						// The artist check and the intro text read CommondData.yaobai, while the
						// title and cover read num.
						if (rmList.get(CommondData.yaobai).getArtist()
								.equals("")) {
							mTv_fartist.setText("Music will find U.");
							mTv_artist.setText("Music will find U.");
						} else {
							mTv_fartist.setText(rmList
									.get(CommondData.yaobai).getTrack_intro());
							mTv_artist.setText(rmList.get(CommondData.yaobai)
									.getTrack_intro());
						}
						String img = rmList.get(num).getImg();
						ImageLoader loader = ImageLoader.getInstance();
						DisplayImageOptions options = initOptions();
						loader.displayImage(img, mIv_musicpic, options);
						ballList.clear();
						for (int i = 0; i < rmList.size(); i++) {
							if (i == num) {
								ballList.add("visible");
							} else {
								ballList.add("none");
							}
						}
						adapter.notifyDataSetChanged();
						if (isLogin) {
							changeCollectBtn();
						}
					}
				}
			};
		}
		// 在线列表切歌回调
		if (interfaceFlag) {
			PlayMusicService.callBack = new ICallBack() {
				@Override
				public void sendMessage(int order) {
					playSing = "";
					num = order;
					// The index is also stored in the application, so library and custom modes
					// later reopen at this track.
					application.setNum(num);
					LogUtils.Log("nextsonginter", num + "");
					if (listPlay != null) {
						mTv_fsing.setText(listPlay.get(num).getTitle());
						mTv_fartist.setText(listPlay.get(num).getMusician());
						mTv_sing.setText(listPlay.get(num).getTitle());
						mTv_artist.setText(listPlay.get(num).getMusician());
						String img = listPlay.get(num).getImg();
						ImageLoader loader = ImageLoader.getInstance();
						DisplayImageOptions options = initOptions();
						loader.displayImage(img, mIv_musicpic, options);
						ballList.clear();
						for (int i = 0; i < listPlay.size(); i++) {
							if (i == num) {
								ballList.add("visible");
							} else {
								ballList.add("none");
							}
						}
						adapter.notifyDataSetChanged();
						if (isLogin) {
							changeCollectBtn();
						}
					}
				}
			};
		}
		// 歌单切歌回调
		if (interfaceFlag) {
			PlayMusicService.menuCallBack = new MenuCallBack() {
				@Override
				public void sendMessage(int order) {
					playSing = "";
					num = order;
					// CommondData.singleMenu is kept equal to num so the previous and next buttons
					// continue from the track the service chose.
					CommondData.singleMenu = order;
					if (SSMList != null) {
						mTv_fsing.setText(SSMList.get(num).getTitle());
						mTv_fartist.setText(SSMList.get(num).getMusician());
						mTv_sing.setText(SSMList.get(num).getTitle());
						mTv_artist.setText(SSMList.get(num).getMusician());
						String img = SSMList.get(num).getImg();
						ImageLoader loader = ImageLoader.getInstance();
						DisplayImageOptions options = initOptions();
						loader.displayImage(img, mIv_musicpic, options);
						ballList.clear();
						for (int i = 0; i < SSMList.size(); i++) {
							if (i == num) {
								ballList.add("visible");
							} else {
								ballList.add("none");
							}
						}
						adapter.notifyDataSetChanged();
						if (isLogin) {
							changeCollectBtn();
						}
					}
				}
			};
		}
		// 单曲切歌回调
		if (interfaceFlag) {
			PlayMusicService.singleCallBack = new SingleCallBack() {
				@Override
				public void sendMessage(int order) {
					playSing = "";
					num = order;
					// CommondData.singleMusic is kept equal to num for the same reason as the menu
					// hook.
					CommondData.singleMusic = order;
					if (SSLList != null) {
						mTv_fsing.setText(SSLList.get(num).getTitle());
						mTv_fartist.setText(SSLList.get(num).getMusician());
						mTv_sing.setText(SSLList.get(num).getTitle());
						mTv_artist.setText(SSLList.get(num).getMusician());
						String img = SSLList.get(num).getImg();
						ImageLoader loader = ImageLoader.getInstance();
						DisplayImageOptions options = initOptions();
						loader.displayImage(img, mIv_musicpic, options);
						ballList.clear();
						for (int i = 0; i < SSLList.size(); i++) {
							if (i == num) {
								ballList.add("visible");
							} else {
								ballList.add("none");
							}
						}
						adapter.notifyDataSetChanged();
						if (isLogin) {
							changeCollectBtn();
						}
					}
				}
			};
		}
		// 本地下载歌曲切歌回调
		if (interfaceFlag) {
			PlayMusicService.downCallBack = new DownSingCallBack() {
				@Override
				public void sendMessage(int order) {
					playSing = "";
					num = order;
					// The stored index lets the downloaded-tracks branch reopen at this track; the
					// cover is read from the local picture folder.
					application.setNum(num);
					if (downList != null) {
						ballList.clear();
						for (int i = 0; i < downList.size(); i++) {
							if (i == num) {
								ballList.add("visible");
							} else {
								ballList.add("none");
							}
						}
						adapter.notifyDataSetChanged();
						mTv_fsing.setText(downList.get(num).getMusicName());
						mTv_fartist.setText(downList.get(num).getArtistName());
						mTv_sing.setText(downList.get(num).getMusicName());
						mTv_artist.setText(downList.get(num).getArtistName());
						initDownPic();
					}
				}
			};
		}
		return view;
	}

	// 收藏歌曲
	protected void initCollect(String collectUrl) {
		// Sends the collect GET through the fragment's Volley queue. The caller has already
		// updated the local lists and icons; the reply is parsed into FMLove and its code compared
		// with "1", "2" and "21", and network errors are ignored.
		StringRequest request = new StringRequest(Request.Method.GET, collectUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						FMLove love = gson.fromJson(response, FMLove.class);
						String code = love.getCode();
						if (code.equals("1")) {

						} else if (code.equals("2")) {

						} else if (code.equals("21")) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mRequest.add(request);
	}

	// 取消收藏歌曲
	protected void initDel(String delUrl) {
		// Same pattern as initCollect for the uncollect endpoint; the caller has already removed
		// the track from the local lists.
		StringRequest request = new StringRequest(Request.Method.GET, delUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						FMLove love = gson.fromJson(response, FMLove.class);
						String code = love.getCode();
						if (code.equals("1")) {

						} else if (code.equals("2")) {

						} else if (code.equals("21")) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mRequest.add(request);
	}

    // Converts milliseconds to whole seconds before formatting; integer division drops the
    // remainder, so 61999 ms becomes 61 seconds.
    protected String formatTime(long time) {
		return TimeFormatUtils.convSecToMin(time / 1000);
	}

	// MD5 of the string's bytes in the platform default charset, returned as 32 lowercase hex
	// characters; if hashing throws, the stack trace is printed and the empty string is returned.
	@SuppressLint("DefaultLocale")
    public static String getMD5(String message) {
		String md5str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] input = message.getBytes();
			byte[] buff = md.digest(input);
			md5str = bytesToHex(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str.toLowerCase();
	}

	// Writes two hex digits per byte and upper-cases the result. A negative byte is shifted into 0
	// to 255 and values below 16 get a leading zero: byte -1 becomes 255, "FF", and byte 10
	// becomes "0A".
	@SuppressLint("DefaultLocale")
    public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}

	// Builds the signed play-address request for rmList[index] and hands it to
	// initPlaySing(String, int). getDeviceId needs the phone-state permission at run time.
	protected void PlayMusic(int index) {
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		String l_code = rmList.get(index).getL_code();
		String itemcode = rmList.get(index).getItem_code();
		long time = System.currentTimeMillis();
		// The MD5 input is l_code, the literal 1, the device id, CODE, Md5Key and the time;
		// because l_code is a String, + 1 appends the character "1" rather than adding a number.
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		// The same millisecond timestamp is appended after the digest, so vcode is 32 hex
		// characters followed by the time digits, which the request carries as one value.
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode
				+ "&lcode=" + l_code + "&itemcode=" + itemcode + "&snid="
				+ snid + "&uid=" + UID;
		initPlaySing(downString, index);
	}

	// Same signing as PlayMusic for SSMList[index]; the request then goes to initMenuPlaySing.
	protected void PlayMenuMusic(int index) {
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		String l_code = SSMList.get(index).getL_code();
		String itemcode = SSMList.get(index).getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode
				+ "&lcode=" + l_code + "&itemcode=" + itemcode + "&snid="
				+ snid + "&uid=" + UID;
		initMenuPlaySing(downString, index);
	}

	// Same signing as PlayMusic for SSLList[index]; the request then goes to initSinglePlaySing.
	protected void PlaySingleMusic(int index) {
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		String l_code = SSLList.get(index).getL_code();
		String itemcode = SSLList.get(index).getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode
				+ "&lcode=" + l_code + "&itemcode=" + itemcode + "&snid="
				+ snid + "&uid=" + UID;
		initSinglePlaySing(downString, index);
	}

	// No network step: the file path is the SD root, kkFMload and the entry's toString(), sent to
	// the service with state 7 and dex. The application's index is updated first so the downloaded
	// list reopens here.
	protected void PlayDownMusic(int index) {
		Intent intent = new Intent(TelmeTixApplication.getContext(),
				PlayMusicService.class);
		String downsing = downList.get(index).toString();
		String path = SdUtils.getSdPath() + File.separator + "kkFMload/"
				+ downsing;
		application.setNum(index);
		Bundle bundle = new Bundle();
		bundle.putInt("dex", index);
		bundle.putString("path", path);
		bundle.putInt("state", 7);
		intent.putExtras(bundle);
		TelmeTixApplication.getContext().startService(intent);
	}

	// Resolves the address of a recommendation track. When the reply carries one, isNowPlaying is
	// stored as true and the service is started with state 5, the address, the index and the whole
	// rmList under "recommendplay". A null address does nothing and a network error shows a toast;
	// the callers update the screen themselves.
	protected void initPlaySing(String playUrl, final int position) {
		StringRequest request = new StringRequest(Request.Method.GET, playUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing sing = gson.fromJson(response, PlaySing.class);
						playSing = sing.getPlayAddress();
						if (playSing != null) {
							mEditor.putBoolean("isNowPlaying", true);
							mEditor.commit();
							Intent intent = new Intent();
							intent.setClass(TelmeTixApplication.getContext(),
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", 5);
							bundle.putString("playAddress", playSing);
							bundle.putInt("dex", position);
							bundle.putSerializable("recommendplay",
									(Serializable) rmList);
							intent.putExtras(bundle);
							TelmeTixApplication.getContext()
									.startService(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TelmeTixApplication.getContext(),
								"网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// Same as the recommendation version, but sends SSMList under "MyMusicMenu" and does not write
	// isNowPlaying.
	protected void initMenuPlaySing(String playUrl, final int position) {
		StringRequest request = new StringRequest(Request.Method.GET, playUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing sing = gson.fromJson(response, PlaySing.class);
						playSing = sing.getPlayAddress();
						if (playSing != null) {
							Intent intent = new Intent();
							intent.setClass(TelmeTixApplication.getContext(),
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", 5);
							bundle.putString("playAddress", playSing);
							bundle.putInt("dex", position);
							bundle.putSerializable("MyMusicMenu",
									(Serializable) SSMList);
							intent.putExtras(bundle);
							TelmeTixApplication.getContext()
									.startService(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TelmeTixApplication.getContext(),
								"网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// Same as the menu version, but sends SSLList under "singleMusic".
	protected void initSinglePlaySing(String playUrl, final int position) {
		StringRequest request = new StringRequest(Request.Method.GET, playUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing sing = gson.fromJson(response, PlaySing.class);
						playSing = sing.getPlayAddress();
						if (playSing != null) {
							Intent intent = new Intent();
							intent.setClass(TelmeTixApplication.getContext(),
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", 5);
							bundle.putString("playAddress", playSing);
							bundle.putInt("dex", position);
							bundle.putSerializable("singleMusic",
									(Serializable) SSLList);
							intent.putExtras(bundle);
							TelmeTixApplication.getContext()
									.startService(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TelmeTixApplication.getContext(),
								"网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// Fetches the track list from url, then signs and resolves the address for listPlay[num]. The
	// device id is read before the request so the reply callback can use it. On the first reply
	// listPlay is replaced, stored in the application and row 0 is marked; later replies leave the
	// list alone, so changing num and calling again plays another track of the same list.
	private void initPlayurl() {
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		final String snid = TelephonyMgr.getDeviceId();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						List<PlayUrl> playUrl = gson.fromJson(response,
								new TypeToken<List<PlayUrl>>() {
								}.getType());
						if (isFirst) {
							listPlay.clear();
							listPlay.addAll(playUrl);
							// Storing the list in the application is what lets library and custom
							// modes reopen it later without fetching.
							application.setListPlay(listPlay);
							isFirst = false;
							for (int i = 0; i < listPlay.size(); i++) {
								if (i == 0) {
									ballList.add("visible"); // 默认播放第一小圆点全显
								} else {
									ballList.add("none");
								}
							}
							adapter.notifyDataSetChanged();
						}
						// num is read when the reply arrives, so a num set before the call selects
						// the track even though the list was not loaded when it was set.
						String l_code = listPlay.get(num).getL_code();
						String itemcode = listPlay.get(num).getItem_code();
						long time = System.currentTimeMillis();
						String allString = l_code + 1 + snid + CODE + Md5Key
								+ time;
						String vcode = getMD5(allString) + time;
						downString = PLAY_STRING + CODE + "&vcode="
								+ vcode + "&lcode=" + l_code + "&itemcode="
								+ itemcode + "&snid=" + snid
								+ "&uid=" + UID;
						initPlaySing(downString);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TelmeTixApplication.getContext(),
								"网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
		mRequest.add(request);
	}

	// Online-list variant: a non-null address updates both pages, the markers and the collect
	// icons, starts the service with state 5 and the whole listPlay under "listplay", then sets
	// isPlayed and isNowPlaying. A null address shows an error toast. It uses num as it is when
	// the reply arrives, not when the request was built.
	protected void initPlaySing(String downString) {
		StringRequest request = new StringRequest(Request.Method.GET, downString,
				new Response.Listener<String>() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing sing = gson.fromJson(response, PlaySing.class);
						playSing = sing.getPlayAddress();
						if (playSing != null) {
							Intent intent = new Intent();
							intent.setClass(TelmeTixApplication.getContext(),
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", 5);
							bundle.putString("playAddress", playSing);
							bundle.putInt("dex", num);
							bundle.putSerializable("listplay",
									(Serializable) listPlay);
							// The application's index is updated before the service starts,
							// keeping it in step with the dex extra.
							application.setNum(num);
							intent.putExtras(bundle);
							mIv_play.setVisibility(View.GONE);
							mIv_pause.setVisibility(View.VISIBLE);
							mTv_fsing.setText(listPlay.get(num).getTitle());
							mTv_fartist.setText(listPlay.get(num).getMusician());
							mTv_sing.setText(listPlay.get(num).getTitle());
							mTv_artist.setText(listPlay.get(num).getMusician());
							LinearInterpolator li = new LinearInterpolator();
							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											TelmeTixApplication.getContext(),
											R.anim.rotate_animation);
							loadAnimation.setInterpolator(li);
							mIv_diskball.startAnimation(loadAnimation);
							String img = listPlay.get(num).getImg();
							ImageLoader loader = ImageLoader.getInstance();
							DisplayImageOptions options = initOptions();
							loader.displayImage(img, mIv_musicpic, options);
							if (isLogin) {
								changeCollectBtn();
							}
							ballList.clear();
							for (int i = 0; i < listPlay.size(); i++) {
								if (i == num) {
									ballList.add("visible");
								} else {
									ballList.add("none");
								}
							}
							adapter.notifyDataSetChanged();
							TelmeTixApplication.getContext()
									.startService(intent);
							isPlayed = true;
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("isNowPlaying", true);
							edit.commit();
						} else {
							Toast.makeText(TelmeTixApplication.getContext(),
									"播放地址加载出错", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TelmeTixApplication.getContext(),
								"网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
		mRequest.add(request);
	}

	// Shows the uncollect icon when the current track's l_code is among the collected ids,
	// otherwise the collect icon. Nothing changes while the id list is null or empty or the user
	// is logged out. The list is chosen by the first non-null of rmList, SSMList, SSLList and
	// listPlay.
	private void changeCollectBtn() {
		if (TelmeTixApplication.collectedMusicIdList != null
				&& TelmeTixApplication.collectedMusicIdList.size() > 0
				&& isLogin) {
			if (rmList != null) {
				if (TelmeTixApplication.collectedMusicIdList.contains(rmList
						.get(num).getL_code())) {
					mIv_del.setVisibility(View.VISIBLE);
					mIv_save.setVisibility(View.GONE);
				} else {
					mIv_del.setVisibility(View.GONE);
					mIv_save.setVisibility(View.VISIBLE);
				}
			} else if (SSMList != null) {
				if (TelmeTixApplication.collectedMusicIdList.contains(SSMList
						.get(num).getL_code())) {
					mIv_del.setVisibility(View.VISIBLE);
					mIv_save.setVisibility(View.GONE);
				} else {
					mIv_del.setVisibility(View.GONE);
					mIv_save.setVisibility(View.VISIBLE);
				}
			} else if (SSLList != null) {
				if (TelmeTixApplication.collectedMusicIdList.contains(SSLList
						.get(num).getL_code())) {
					mIv_del.setVisibility(View.VISIBLE);
					mIv_save.setVisibility(View.GONE);
				} else {
					mIv_del.setVisibility(View.GONE);
					mIv_save.setVisibility(View.VISIBLE);
				}
			} else {
				if (listPlay != null) {
					if (TelmeTixApplication.collectedMusicIdList
							.contains(listPlay.get(num).getL_code())) {
						mIv_del.setVisibility(View.VISIBLE);
						mIv_save.setVisibility(View.GONE);
					} else {
						mIv_del.setVisibility(View.GONE);
						mIv_save.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// 歌单下载
	private void loadMenu(final String SingMusic) {
		// Resolves a fresh play address for the current saved track, preferring SSMList and
		// falling back to SSLList, then downloads it through ThreadLoad under the name SingMusic.
		// Every outcome, whether success, failure, missing address or network error, clears
		// isLoading so the next download press works.
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		List<SaveSingleMusic> list = SSMList != null ? SSMList : SSLList;
		String l_code = list.get(num).getL_code();
		String itemcode = list.get(num).getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode
				+ "&lcode=" + l_code + "&itemcode=" + itemcode + "&snid="
				+ snid + "&uid=" + UID;
		StringRequest request = new StringRequest(Request.Method.GET, downString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing playSing1 = gson.fromJson(response,
								PlaySing.class);
						playSing = playSing1.getPlayAddress();
						// The resolved address is also kept in playSing, so a second download of
						// the same track can skip this request.
						if (playSing != null) {
							ThreadLoad.loading(playSing, picLoad, SingMusic,
									new DownCallBack() {
										@Override
										public void sendMessage(
												final boolean flag) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (flag) {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载成功",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													} else {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载失败",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													}
												}
											});
										}
									});
						} else {
							isLoading = false;
							Toast.makeText(TelmeTixApplication.getContext(),
									"下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						Toast.makeText(TelmeTixApplication.getContext(),
								"download is error", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// 乐库下载
	private void loadLibrary(final String singName) {
		// Same flow as loadMenu for listPlay[num], used for the library, custom and online lists.
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		String l_code = listPlay.get(num).getL_code();
		String itemcode = listPlay.get(num).getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode="
				+ vcode + "&lcode=" + l_code + "&itemcode=" + itemcode
				+ "&snid=" + snid + "&uid=" + UID;
		StringRequest request = new StringRequest(Request.Method.GET, downString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing playSing1 = gson.fromJson(response,
								PlaySing.class);
						playSing = playSing1.getPlayAddress();
						if (playSing != null) {
							ThreadLoad.loading(playSing, picLoad, singName,
									new DownCallBack() {
										@Override
										public void sendMessage(
												final boolean flag) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (flag) {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载成功",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													} else {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载失败",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													}
												}
											});
										}
									});
						} else {
							isLoading = false;
							Toast.makeText(TelmeTixApplication.getContext(),
									"下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						Toast.makeText(TelmeTixApplication.getContext(),
								"download is error", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// 推荐下载
	private void loadRecommend(final String SingMusic) {
		// Same flow as loadMenu for rmList[num].
		Context context = TelmeTixApplication.getContext();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService("phone");
		String snid = TelephonyMgr.getDeviceId();
		String l_code = rmList.get(num).getL_code();
		String itemcode = rmList.get(num).getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + 1 + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode
				+ "&lcode=" + l_code + "&itemcode=" + itemcode + "&snid="
				+ snid + "&uid=" + UID;
		StringRequest request = new StringRequest(Request.Method.GET, downString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing playSing1 = gson.fromJson(response,
								PlaySing.class);
						playSing = playSing1.getPlayAddress();
						if (playSing != null) {
							ThreadLoad.loading(playSing, picLoad, SingMusic,
									new DownCallBack() {
										@Override
										public void sendMessage(
												final boolean flag) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (flag) {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载成功",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													} else {
														Toast.makeText(
																TelmeTixApplication
																		.getContext(),
																"下载失败",
																Toast.LENGTH_SHORT)
																.show();
														isLoading = false;
													}
												}
											});
										}
									});
						} else {
							isLoading = false;
							Toast.makeText(TelmeTixApplication.getContext(),
									"下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						Toast.makeText(TelmeTixApplication.getContext(),
								"download is error", Toast.LENGTH_SHORT).show();
					}
				}) {
		};
		mRequest.add(request);
	}

	// An empty or failed image address shows the default cd drawable; images are cached in memory
	// and on disk and decoded as RGB_565, which takes two bytes per pixel instead of four.
	private DisplayImageOptions initOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.cd).showImageOnFail(R.drawable.cd) // 无图或加载失败时显示默认图片
				.cacheInMemory(true).cacheOnDisk(true) // 内存和磁盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 解析为565RGB
		return options;
	}

	// one key
	private void showShare() {
		// Opens the share sheet for listPlay[num]. The page link is SHARE_STRING plus l_code,
		// workid and item_code and is used as url, site url and title url; the cover address
		// becomes the share image.
		MobclickAgent.onEvent(getActivity(), "share");
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("乐听分享");
		String webUrl = SHARE_STRING + listPlay.get(num).getL_code()
				+ "&workid=" + listPlay.get(num).getWorkid() + "&item_code="
				+ listPlay.get(num).getItem_code();
		oks.setText("推荐 " + listPlay.get(num).getTitle() + " (分享自@乐听电台)");
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		oks.setImageUrl(listPlay.get(num).getImg());
		// 启动分享GUI
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(TelmeTixApplication.getContext());
	}

	// Same share sheet built from SSLList[num].
	private void showShareSingle() {
		MobclickAgent.onEvent(getActivity(), "share");
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("乐听分享");
		String webUrl = SHARE_STRING + SSLList.get(num).getL_code()
				+ "&workid=" + SSLList.get(num).getWorkid() + "&item_code="
				+ SSLList.get(num).getItem_code();
		oks.setText("推荐 " + SSLList.get(num).getTitle() + " (分享自@乐听电台)");
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		oks.setImageUrl(SSLList.get(num).getImg());
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(TelmeTixApplication.getContext());
	}

	// Same share sheet built from SSMList[num].
	private void showShareMenu() {
		MobclickAgent.onEvent(getActivity(), "share");
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("乐听分享");
		String webUrl = SHARE_STRING + SSMList.get(num).getL_code()
				+ "&workid=" + SSMList.get(num).getWorkid() + "&item_code="
				+ SSMList.get(num).getItem_code();
		oks.setText("推荐 " + SSMList.get(num).getTitle() + " (分享自@乐听电台)");
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		oks.setImageUrl(SSMList.get(num).getImg());
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(TelmeTixApplication.getContext());
	}

	// Reads the track at CommondData.yaobai rather than num. It uses the local cover file recorded
	// by downloadRecommendMusicPic, or a fixed share image address when no local path has been
	// set.
	private void showShareRecommend() {
		MobclickAgent.onEvent(getActivity(), "share");
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("乐听分享");
		Music music = rmList.get(CommondData.yaobai);
		String webUrl = SHARE_STRING + music.getL_code() + "&workid="
				+ music.getWorkid() + "&item_code=" + music.getItem_code();
		oks.setText("推荐 " + music.getTrack_title() + " (分享自@乐听电台)");
		oks.setUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setTitleUrl(webUrl);
		String filePath = music.getLocalImgPath();
		if (filePath == null) {
			oks.setImageUrl("http://www.player.example/images/share_icon.jpg");
		} else {
			oks.setImagePath(filePath);
		}
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(TelmeTixApplication.getContext());
	}

	// Both are assigned on each layout pass and remain null before the first one.
	private View childAt0;
	private View childAt1;
	// Defaults to empty so the equals calls on it in onCreateView and the handlers do not throw
	// for constructors that never set it.
	private String str = "";
	// 0 until the first layout pass has filled in the now-playing views, then 1; the play button's
	// recommendation check relies on it being 1.
	private int k = 0;

	// Maps the bar position to milliseconds on every change but seeks only when the finger lifts,
	// so the player is not seeked on each step. With a duration of 200000 ms, a max of 100 and
	// position 25, the seek target is 50000 ms.
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int pro,
				boolean fromUser) {
			// Also runs for the progress handler's setProgress calls, but the value is used only
			// by onStopTrackingTouch after a user drag.
			progress = player.getDuration() * pro / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.seekTo(progress);
		}
	}

	// Returning false leaves the touch unconsumed, so it continues to other handling.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// Both accessors return null until onCreateView has run.
	public MultiViewGroup getMultiViewGroup() {
		return multiview;
	}

	public ListView getListView() {
		return mLv_playlist;
	}

	// Cancelling the Timer stops progress ticks for good, and stopping ShareSDK pairs with the
	// initSDK call in onCreateView.
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		ShareSDK.stopSDK();
	}

	// Runs on the Timer's own thread once a second and only sends messages, because views must be
	// updated through the Handlers. While the player plays and the bar is not pressed the live
	// position is shown; otherwise the last position saved in the application is shown.
	class ProgressTask extends TimerTask {
		@Override
		public void run() {
			// The seek bar is bound only on the first layout pass, so ticks before that do
			// nothing.
			if (player == null || mSb_progress == null || handleProgress == null) {
				return;
			}
			if (player.isPlaying() && !mSb_progress.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			} else {
				handleLastProgress.sendEmptyMessage(0);
			}
		}
	}

	// 切换界面显示结束
	@Override
	public void onPause() {
		// Cancelling the task stops updates while the screen is hidden; onResume schedules a new
		// one, since a cancelled TimerTask cannot be scheduled again.
		super.onPause();
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		MobclickAgent.onPageEnd("MusicLibraryFragment");
	}

	// 切换界面显示开始
	@Override
	public void onResume() {
		// Schedules a fresh progress task, since the one cancelled in onPause cannot be reused.
		super.onResume();
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new ProgressTask();
		mTimer.schedule(mTimerTask, 0, 1000);
		MobclickAgent.onPageStart("MusicLibraryFragment");
		// Login state is read again because the collect buttons open the login screen, and a login
		// there changes it while this screen is paused.
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			userId = sp.getString("launchId", "none");
		}
		// The icons are refreshed only when the application flag is set and the views have been
		// bound.
		if (TelmeTixApplication.getApplication().hasDeleteCollect
				&& mIv_del != null) {
			changeCollectBtn();
		}
	}

	// Maps the player's position into the bar's range and writes both time labels; with max 100
	// and 30000 ms of 120000 ms, the progress becomes 25. A zero duration leaves the bar untouched
	// to avoid dividing by zero. It also forces the pause icon, since it runs only while the
	// player is playing.
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			int position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (duration > 0) {
				long pos = mSb_progress.getMax() * position / duration;
				mSb_progress.setProgress((int) pos);
			}
			mTv_current.setText(formatTime(position));
			mTv_total.setText(formatTime(duration));
			mIv_play.setVisibility(View.GONE);
			mIv_pause.setVisibility(View.VISIBLE);
		};
	};
	// Same mapping as handleProgress from the position and duration saved in the application; the
	// play and pause icons are left as they are.
	Handler handleLastProgress = new Handler() {
		public void handleMessage(Message msg) {
			int position = TelmeTixApplication.lastPlayCurrentPosition;
			int duration = TelmeTixApplication.lastPlayDuration;
			if (duration > 0) {
				long pos = mSb_progress.getMax() * position / duration;
				mSb_progress.setProgress((int) pos);
			}
			mTv_current.setText(formatTime(position));
			mTv_total.setText(formatTime(duration));
		};
	};

	private void initDownPic() {
		String img = SdUtils.getSdPath() + File.separator + "kkFMPic/"
				+ downList.get(num).getPicName();
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage("file://" + img, mIv_musicpic);
	}

	// Loads the recommendation cover at 50 by 50 through the application's AsyncImageLoader. A
	// returned bitmap means it was ready at once; otherwise the callback runs later with the
	// drawable. Either way the track's local image path is set from the application's
	// shareImagePath and the share sheet opens.
	private void downloadRecommendMusicPic() {
		final Music rMusic = rmList.get(CommondData.yaobai);
		String url = rMusic.getImg();
		Bitmap bitmap = TelmeTixApplication.imageLoader
				.loadDrawable(url, new ImageView(
						TelmeTixApplication.getContext()), 50, 50,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									Music music = rmList
											.get(CommondData.yaobai);
									music.setLocalImgPath(TelmeTixApplication
											.getApplication().shareImagePath);
									showShareRecommend();
								}
							}
						});
		if (bitmap != null) {
			Music music = rmList.get(CommondData.yaobai);
			music.setLocalImgPath(TelmeTixApplication.getApplication().shareImagePath);
			showShareRecommend();
		}
	}

	// Quietly does nothing when the activity is gone or lacks window focus, and posts to the UI
	// thread so network and download callbacks can call it.
	public static void showToast(final Activity context, final String msg) {
		if (context == null) {
			return;
		}
		if (!context.hasWindowFocus()) {
			return;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}

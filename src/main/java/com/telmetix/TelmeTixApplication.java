/*
 * Application object that holds state shared by the app's screens and services: playback position
 * and timers, music and FM lists, selection maps, the notification manager and the playback
 * engine. onCreate stores the instance in a static field, creates the player engine, prepares the
 * download directory, configures two image loaders and installs the crash handler; other classes
 * then reach this object through getApplication or getInstance. A static MediaPlayer and a Volley
 * request queue are created lazily on first request. The playback notification and the stop-play
 * countdown are driven from here, using minute, second, musicList and currentPlayMusicPosition.
 */
package com.telmetix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.widget.TabHost;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telmetix.javabeans.LeftInfo;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlayUrl;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.data.AdvertisementInfo;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.db.CollectedFMListDBUtils;
import com.telmetix.db.CollectedMusicListDBUtils;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.db.RecentlyFMListDBUtils;
import com.telmetix.download.DownloadManager;
import com.telmetix.mediaplayer.PlayList;
import com.telmetix.mediaplayer.PlayerEng;
import com.telmetix.mediaplayer.PlayerEngImp;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.mediaplayer.PlayerListHelper;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.utils.AsyncImageLoader;
import com.telmetix.utils.SdUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePalApplication;

/**
 * Extends LitePalApplication, the LitePal database library's application base class, so onCreate
 * must call super first.
 */
public class TelmeTixApplication extends LitePalApplication {

	//列表数据
	private List<String> idList;
	/**
	 * These private lists and counters have no initial value; their getters return null (or 0)
	 * until the matching setter runs.
	 */
	private List<LoadMessage> downList;
	private List<SaveSingleMusic> singleList;	//Single songs
	private List<SaveSingleMusic> menuList;
	private List<LeftInfo.ChildrenEntity.SubChildEntity> list;
	private List<PlayUrl> listPlay;
	private int position;//Current position
	private int num;
	public String username = "kod";
	
	/**
	 * Static fields are shared through the class itself, not through the instance, and are not
	 * synchronized.
	 */
	public static String shareImagePath = null;
	public static boolean hasDeleteCollect = false;
	
	//Playback state
	public static boolean isFirst = true;
	public static String playingUrl = null;
	public static int lastPlayCurrentPosition = 0;
	public static int lastPlayDuration = 0;
	public static boolean isTimerStopPlaying = false;
	
	//总的用户数据
	public static List<String> collectedMusicIdList = new ArrayList<String>();
	public static List<SaveSingleMusic> collectedMusicList = new ArrayList<SaveSingleMusic>();
	public static List<Music> recommendList = new ArrayList<Music>();
	
	public static List<String> collectedMusicMenuIdList = new ArrayList<String>();
	public static List<SaveMusicMenu> collectedMusicMenuList = new ArrayList<SaveMusicMenu>();
	
	public static boolean isGetMusicMenuSuccess = false;
	
	public static boolean refreshMusicLibrary = false; //刷新收藏
	
	// State of the FM version's screens; lists start empty, fmTypeList stays null until loaded.
	public boolean checkedAppVersion, hasNewVersionApp, getCollectedFMListFlag, getCollectMusicListFlag,
			getLeftFragmentAdvertisement, getNotificationSuccess, hasNewNotifications,
			mainActivityCheckedNotification, resumeFromSettingActivity;
	/**
	 * minute and second are the remaining stop-play time; the timer task decrements them on its
	 * own background thread.
	 */
	public int minute, second, currentPlayMusicPosition, currentFMPosition,
			current_progress, current_timer, time_position;
	/** Where the playing FM was chosen; -1 until one is. */
	public int currentPlayingFMFrom = -1;
	public int currentNotificationPosition = -1;
	public String currentPlayingFMFromStr, CardName, CardDec, MusicAblumId, MusicAblumPath, playType,
			currentMusicAlbumBitmapUrl;
	/**
	 * refreshCustomView takes the notification title from this list at currentPlayMusicPosition.
	 */
	public List<MusicInfo> musicList = new ArrayList<MusicInfo>();
	public List<MusicInfo> madeMusicAlbumSelectList = new ArrayList<MusicInfo>();
	public List<MusicInfo> postMusicList = new ArrayList<MusicInfo>();
	public List<MusicInfo> selectedMusicList = new ArrayList<MusicInfo>();
	public List<MusicInfo> editMusicInfoList = new ArrayList<MusicInfo>();
	public List<MusicInfo> collectedMusicInfoList = new ArrayList<MusicInfo>();
	public List<FMInfo> fmAllList = new ArrayList<FMInfo>();
	public List<FMInfo> internetFMList = new ArrayList<FMInfo>();
	public List<FMInfo> collectedFMList = new ArrayList<FMInfo>();
	public List<FMInfo> editFmInfoList = new ArrayList<FMInfo>();
	public List<FMTypeInfo> fmTypeList;
	public List<MusicAlbum> editMusicAlbum = new ArrayList<MusicAlbum>();
	public List<String> mClipPaths = new ArrayList<String>();
	public Map<String, Boolean> selectedMusicMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	public FMInfo currentFmInfo, currentCollectFM, fmInfoDetails;
	public MusicInfo currentCollectMusicInfo;
	public AdvertisementInfo advertisementInfo;
	public Bitmap currentMusicAlbumBitmap;
	public TabHost tabHost;
	/** Set while the playback notification is shown. */
	public NotificationManager manager;
	
	public PlayerListHelper playHelper = new PlayerListHelper();
	public PlayList mPlaylist = new PlayList();
	/**
	 * Created in onCreate; setPlayerEngineListener dereferences it, so it must not be called
	 * before onCreate runs.
	 */
	private PlayerEngImp playerEngine;
	public String downloadFilePath;
	private KKBroadcastReceiver broadcastReceiver;
	private Timer stopPlayTimer;
	
	/**
	 * Hands out the engine only through its PlayerEng interface.
	 */
	public PlayerEng getPlayerEngineInterface() {
		return playerEngine;
	}
	
	public void setPlayerEngineListener(PlayerEngListener l) {
		playerEngine.setListener(l);
	}
	
	/**
	 * Each DB helper comes from its class's getInstance; the download helper takes no context.
	 */
	public CollectedFMListDBUtils getCollectedFMListDBUtils() {
		return CollectedFMListDBUtils.getInstance(this);
	}
	
	public CollectedMusicListDBUtils getCollectedMusicListDBUtils() {
		return CollectedMusicListDBUtils.getInstance(this);
	}
	
	public RecentlyFMListDBUtils getRecentlyFMListDBUtils() {
		return RecentlyFMListDBUtils.getInstance(this);
	}
	
	public DownloadTaskDBUtils getDownloadDBUtils() {
		return DownloadTaskDBUtils.getInstance();
	}
	
	public DownloadManager getDownloadManager() {
		return DownloadManager.getInstance();
	}
	
	/**
	 * Returns the static loader built by initImageLoader during onCreate; it is null before then.
	 */
	public com.telmetix.ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * Registers the stop-play receiver once; later calls do nothing.
	 */
	public void registBroadcastReceiver() {
		// The null check makes repeat calls no-ops, so the receiver for the stop-play action is
		// registered at most once.
		if (broadcastReceiver == null) {
			broadcastReceiver = new KKBroadcastReceiver();
			registerReceiver(broadcastReceiver, new IntentFilter("com.telmetix.notification.ServiceReceiver.stopplay"));
		}
	}
	
	/**
	 * Updates the playback notification with the current track and state, if it is shown.
	 */
	public void refreshCustomView() {
		if (manager == null) {
			return;
		}
		String title = getString(R.string.app_name);
		// Falls back to the app name when no track is valid; for example position -1, or position
		// 3 with three tracks.
		if (currentPlayMusicPosition >= 0 && currentPlayMusicPosition < musicList.size()) {
			title = musicList.get(currentPlayMusicPosition).getCtitle();
		}
		boolean playing = playerEngine != null && playerEngine.isPlaying();
		// Tapping the notification opens the package's launch activity.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(title).setContentText(getString(R.string.app_name))
				.setContentIntent(intent).setOngoing(playing).build();
		// Uses the same id each time, so each call replaces the shown notification instead of
		// adding another.
		manager.notify(GlobalContanst.KUKE_MUSIC_APP, notification);
	}
	
	public void cancelNotification() {
		if (manager != null) {
			manager.cancel(GlobalContanst.KUKE_MUSIC_APP);
		}
	}
	
	/**
	 * Gets the system service directly, so it works even when manager is null; for example i = 2
	 * cancels id KUKE_NOTIFICATON_BASE + 2.
	 */
	public void cancelNotification(int i) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(GlobalContanst.KUKE_NOTIFICATON_BASE + i);
	}
	
	/**
	 * Counts minute and second down once a second until both are 0.
	 */
	public void startStopPlayTimer() {
		// Cancels any running countdown first, so only one timer changes minute and second.
		cancelStopPlayTimer();
		stopPlayTimer = new Timer();
		// First tick after one second, then every second. For minute = 1, second = 0: tick 1 gives
		// 0:59, tick 60 gives 0:00, and tick 61 cancels the timer. The task only changes the
		// fields and cancels itself.
		stopPlayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (second > 0) {
					second--;
				} else if (minute > 0) {
					minute--;
					second = 59;
				} else {
					cancelStopPlayTimer();
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Synchronized because it runs both from callers and from the timer thread inside the task.
	 */
	public synchronized void cancelStopPlayTimer() {
		if (stopPlayTimer != null) {
			stopPlayTimer.cancel();
			stopPlayTimer = null;
		}
	}
	
	public void setFMAllList() {
		// Builds a new list, so changes to fmAllList's membership leave internetFMList alone; the
		// FMInfo elements themselves are shared.
		fmAllList = new ArrayList<FMInfo>(internetFMList);
	}
	
	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public List<LoadMessage> getDownList() {
		return downList;
	}

	public void setDownList(List<LoadMessage> downList) {
		this.downList = downList;
	}

	public List<SaveSingleMusic> getSingleList() {
		return singleList;
	}

	public void setSingleList(List<SaveSingleMusic> singleList) {
		this.singleList = singleList;
	}

	public List<SaveSingleMusic> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<SaveSingleMusic> menuList) {
		this.menuList = menuList;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<PlayUrl> getListPlay() {
		return listPlay;
	}

	public void setListPlay(List<PlayUrl> listPlay) {
		this.listPlay = listPlay;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<LeftInfo.ChildrenEntity.SubChildEntity> getList() {
		return list;
	}

	public void setList(List<LeftInfo.ChildrenEntity.SubChildEntity> list) {
		this.list = list;
	}

	private static TelmeTixApplication mTelmeTixApplication;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getApplication and getInstance return this object once
		// onCreate has started; before that they return null.
		mTelmeTixApplication = this;
		playerEngine = new PlayerEngImp();
		File downloadDir = new File(getExternalFilesDir(null) + "/kukemusicfm/download");
		// The result of mkdirs is ignored; if the directory already exists the path is still used.
		downloadDir.mkdirs();
		downloadFilePath = downloadDir.getAbsolutePath();
		initImageLoader(getApplicationContext());
	    CrashHandler crashHandler = CrashHandler.getInstance();
	    crashHandler.init(getApplicationContext(), this);
	}
	
	public static MediaPlayer player;
	/**
	 * Created on first request and not synchronized; after clearMediaPlayer releases it and sets
	 * it to null, the next call builds a fresh player.
	 */
	public static MediaPlayer getPlayerInstance() {
		if (player == null)
			player = new MediaPlayer();
		return player;
	}
	
	public void clearMediaPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
	
	private RequestQueue mQueue;
	
	public RequestQueue getRequestQueue() {
		// One Volley queue for the whole app, created on first use.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		return mQueue;
	}

	public static HashMap<String, SoftReference<Bitmap>> imageCache;
	public static com.telmetix.ImageLoader imageLoader;
	private static void initImageLoader(Context context) {
		String filePath = SdUtils.getSdPath() + File.separator
				+ "kkPic";
		File file = new File(filePath);

		ImageLoaderConfiguration.Builder imgLoaderConfig = new ImageLoaderConfiguration.Builder(
				context);
		// Three loader threads at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. Disk files go
		// under kkPic on the SD path, named by MD5. LIFO order loads the most recently requested
		// images first.
		imgLoaderConfig.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiskCache(file))
				.diskCacheSize(10 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(imgLoaderConfig.build());

		// A new map is made on every call, but the app's loader is built only once, with the first
		// map it receives.
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		if (imageLoader == null) {
			imageLoader = new com.telmetix.ImageLoader(imageCache, TelmeTixApplication.getContext());
		}
	}
	
	/**
	 * getApplication and getInstance return the same static instance.
	 */
	public static TelmeTixApplication getApplication() {
		return mTelmeTixApplication;
	}
	
	public static TelmeTixApplication getInstance() {
		return mTelmeTixApplication;
	}

}

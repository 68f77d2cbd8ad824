package com.telmetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telmetix.javabeans.LeftInfo;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlayUrl;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.javabeans.SaveSingleMusic;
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

import org.litepal.LitePalApplication;

/**
 * App-wide shared state. The static fields live only as long as the process and start again from
 * their initial values after a restart.
 */
public class TelmeTixApplication extends LitePalApplication {

	//列表数据
	private List<String> idList;
	private List<LoadMessage> downList;
	private List<SaveSingleMusic> singleList;	//Single songs
	private List<SaveSingleMusic> menuList;
	private List<LeftInfo.ChildrenEntity.SubChildEntity> list;
	private List<PlayUrl> listPlay;
	private int position;//Current position
	private int num;
	public String username = "kod";
	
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
		// getApplication returns null until this line runs.
		mTelmeTixApplication = this;
		initImageLoader(getApplicationContext());
	    // The crash handler is installed after the image loader, so a failure inside
	    // initImageLoader happens before it is in place.
	    CrashHandler crashHandler = CrashHandler.getInstance();
	    crashHandler.init(getApplicationContext(), this);
	}
	
	public static MediaPlayer player;
	/**
	 * The player is created lazily and shared by every caller until clearMediaPlayer releases it.
	 */
	public static MediaPlayer getPlayerInstance() {
		if (player == null)
			player = new MediaPlayer();
		return player;
	}
	
	public void clearMediaPlayer() {
		if (player != null) {
			player.release();
			// Nulling the field makes the next getPlayerInstance build a new player instead of
			// handing out a released one.
			player = null;
		}
	}
	
	private RequestQueue mQueue;
	
	public RequestQueue getRequestQueue() {
		if (mQueue == null) {
			// One queue is created lazily and reused for the life of the application.
			mQueue = Volley.newRequestQueue(this);
		}
		return mQueue;
	}

	public static HashMap<String, SoftReference<Bitmap>> imageCache;
	public static AsyncImageLoader imageLoader;
	private static void initImageLoader(Context context) {
		String filePath = SdUtils.getSdPath() + File.separator
				+ "kkPic";
		File file = new File(filePath);

		ImageLoaderConfiguration.Builder imgLoaderConfig = new ImageLoaderConfiguration.Builder(
				context);
		// The background priority is NORM_PRIORITY - 2 = 3. LIFO loads the most recently requested
		// image first, so images for views that just came on screen are served first. The size is
		// 10 * 1024 * 1024 = 10,485,760 bytes.
		imgLoaderConfig.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiskCache(file))
				.diskCacheSize(10 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(imgLoaderConfig.build());

		// Soft references let the garbage collector reclaim these bitmaps when memory runs low.
		// The map is recreated on every call, but the loader is built only once and keeps the map
		// it was first given.
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(imageCache, TelmeTixApplication.getContext());
		}
	}
	
	public static TelmeTixApplication getApplication() {
		return mTelmeTixApplication;
	}

}

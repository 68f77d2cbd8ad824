/*
 * Holds the app's shared constants in one place: SharedPreferences file and key names, database
 * file, table and column names, integer codes for playback sources and dialog or collect choices,
 * statistics event names, share-service identifiers and storage paths. Every member is static, so
 * callers read them without an instance. Two folder paths are computed from
 * TelmeTixApplication.getInstance() when the class initializes, which ties that initialization to
 * the application instance being available.
 */
package com.telmetix;

public class GlobalContanst {
	/**
	 * MD5KEY, CODE, the folder paths and the other non-final statics can be reassigned at runtime,
	 * and later readers see the new value. Reading any of them initializes the class, which
	 * evaluates both folder paths through TelmeTixApplication.getInstance(). Reads of the static
	 * final String constants are inlined by the compiler and do not trigger that initialization.
	 */
	public static String MD5KEY = "YOUR_MD5_KEY";
	
	public static String CODE = "YOUR_CLIENT_CODE";
	// 文件夹路径
	public static String FolderPath = TelmeTixApplication.getInstance()
			.getFilesDir().getAbsolutePath() + "/kukemusicfm/";
	// 图片文件夹路径
	public static String IMG_FOLDER_PATH = TelmeTixApplication.getInstance()
			.getExternalFilesDir(null) + "/kukemusicfm/images/";
	// 缓存文件夹路径
	public static String MusicCachingPath = "MusicCaching";
	
	public static int KUKE_MUSIC_APP =9876;
	
	//通知栏编号基数
	public static int KUKE_NOTIFICATON_BASE=1000;
    /**
     * Several of these keys share exact values with the DOWNLOAD_ column names further down, such
     * as ITEMCODE and DOWNLOAD_ITEMCODE, which are both "itemCode". Renaming one without the other
     * breaks that equality.
     */
    public static final String IMG_COM ="img_com";
    public static final String IMG_MAX ="img_max";
    public static final String IMG_MIN ="img_min";
    public static final String TITLE ="title";
    public static final String TIMING ="timing";
    public static final String CTITLE ="ctitle";
    public static final String TRACK ="track";
    public static final String ENAME ="ename";
    public static final String CNAME ="cname";
    public static final String ARTIST ="artist";
    public static final String REMARK ="remark";
    public static final String LCODE ="lcode";
    public static final String CLASSID ="classId";
    public static final String CD ="cd";
    public static final String CACHE ="cache";
    public static final String ITEMCODE ="itemCode";
    public static final String CONDUCTOR ="conductor";
    public static final String WORKTITLE ="workTitle";
    public static final String COMPOSER ="composer";
    public static final String WORKID ="workId";
    public static final String WORKCTITLE ="workCtitle";
    
    /**
     * Held as strings "1" to "4", so an int code must be turned into its decimal string before it
     * can equal one of these.
     */
    public static final String RECOMMEND_MUSIC ="1";
    public static final String RECOMMEND_FM ="2";
    public static final String RECOMMEND_UPDATEAPP ="3";
    public static final String RECOMMEND_TEXT ="4";
    public static final String FM_ID ="fm_id";
    
    public static final String BITMAP_FROM_PLAYER ="bitmapFromPlayer";
    public static final String MUSIC_FROM_PLAYER ="musicFromPlayer";
    /**
     * The three values share the prefix com.telmetix.notification.ServiceReceiver. and differ only
     * in their last segment, so a sender and a receiver must use the same constant to match.
     */
    public static final String OtherFm ="com.telmetix.notification.ServiceReceiver.otherfm";
    public static final String Update ="com.telmetix.notification.ServiceReceiver.updataSong";
    public static final String UpdateRecently ="com.telmetix.notification.ServiceReceiver.updataRecently";
    
    
    //首页广告界面
    public static final String HOMEPAGE_ADVERTISEMENT_ID = "71";
    //欢迎界面广告页
    public static final String WELCOME_ADVERTISEMENT_ID = "70";
    //物品调查
    public static final String INVESTIGATE_ID = "4";
    //推荐电台Id
    public static final String KUKE_RECOMMEND_FM_ID="189";
    //共享的关闭停止播放计时器sp文件名
    public static final String STOP_PLAY_SP_NAME = "stopPlaySP";
    
   //wifi 相关
    public static final String WIFI = "wifiWake";
    public static final String WIFI_Name = "wifiInfo";
    
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	
	public static final String QQ_AUTH = "all";
    
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
	public static final String WEIBO_REDIRECT_URL = "http://www.sina.com";
	public static final String WEIBO_AUTH = "";
    
    public static final int TIMELINE_SUPPORTED_VERSION =553779201;	//微信分享支持的版本
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";
    
    //以下为百度统计相关
    public static final String BAIDU_MARKET ="androidmarket";
    /**
     * Each event name is a distinct string, so two events can be told apart only while their
     * values stay unique.
     */
    public static final String BAIDU_LOGOUT ="Logout";
    public static final String BAIDU_PLAY_MYDOWNLOAD ="PlayMyDownload";
    public static final String BAIDU_DOWNLOAD ="Download";
    public static final String BAIDU_MYDOWNLOAD ="MyDownload";
    public static final String BAIDU_PERSONALFM ="PersonalFM";
    public static final String BAIDU_COLLECT_FM ="CollectFM";
    public static final String BAIDU_COLLECT_Music ="CollectMusic";
    public static final String BAIDU_SETTING ="Setting";
    public static final String BAIDU_PLAY_NEXT ="PlayNext";
    public static final String BAIDU_PLAY_PERSONALFM ="PlayPersonalFM";
    public static final String BAIDU_USERIMG ="UserImg";
    public static final String BAIDU_SHARE_SINA ="ShareToSina";
    public static final String BAIDU_SHARE_WEIXIN ="ShareToWeixin";
    public static final String BAIDU_SHARE_WEIXIN_MOMENT ="ShareToWeixinMoment";
    public static final String BAIDU_SHARE_QQ ="ShareToQQ";
    public static final String BAIDU_RECOMMEND_TINGTING ="RecommendTingTing";
    public static final String BAIDU_SET_STOP_PLAY ="SetStopPlay";
    public static final String BAIDU_CHOOSE_PLAY_STYLE ="ChoosePlayStyle";
    public static final String BAIDU_MAIN_LEFT_ADVERTISEMENT ="MainLeftAdvertisement";
    public static final String BAIDU_USER_INFO_SAVE ="UserInfoSave";
    public static final String BAIDU_WELCOME_ADVERTISEMENT ="WelcomeAdvertisement";
    
    public static final String PLAY_STYLE_NAME ="playStyle";
    
    //以下为播放来源
    public static final int FROM_LEFT_KUKE_FM =0;
    /**
     * No constant in this group has the value 2. A new source needs an int not already taken,
     * because these codes are told apart only by value.
     */
    public static final int FROM_LEFT_NORMAL_FM =1;
    public static final int FROM_RIGHT_COLLECTED_FM =3;
    public static final int FROM_RIGHT_COLLECTED_MUSIC =4;
    public static final int FROM_RIGHT_DOWNLOAD_MUSIC =5;
    public static final int FROM_DIGITAL_AUDIO =6;
    public static final int FROM_MUSIC_ALBUM_MADE =7;
    public static final int FROM_RECOMMEND_FM =8;
    public static final int FROM_RECOMMEND_MUSIC =9;
    public static final int FROM_MUSIC_ALBUM_COLLECT =10;
    
    /**
     * The values 1 and 2 are also used by SAVEMUSICALBUM and SAVEMUSICALBUMANDSHARE below, so a
     * single switch cannot tell the two groups apart.
     */
    public static final int PRIVATEFMCANCEL=1;
    public static final int PRIVATEFMCONFIRM=2;
    
    //共享的参数文件的名字 sharepreference name
    //首次进入app的sp
    public static String FIRST_SP_NAME = "telmetixFirstSP";
    //用户信息的sp
    public static String USER_SP_NAME = "telmetixUserSP";
    //绑定信息的sp
    public static String BIND_SP_NAME = "telmetixBindSP";
    //进入app的sp
    public static String INTOAPP_SP_NAME = "telmetixIntoappSP";
    
  //绑定信息sp中的键名
    public static String QQ_BIND_SNSID="qqsnsid";
    /**
     * Each network gets a SNSID key and a NICKNAME key. All eight strings are distinct, so they
     * can share the BIND_SP_NAME file without overwriting one another.
     */
    public static String QQ_BIND_NICKNAME="qqnickname";
    public static String SINA_BIND_SNSID="sinasnsid";
    public static String SINA_BIND_NICKNAME="sinanickname";
    public static String RENREN_BIND_SNSID="renrensnsid";
    public static String RENREN_BIND_NICKNAME="renrennickname";
    public static String DOUBAN_BIND_SNSID="doubansnsid";
    public static String DOUBAN_BIND_NICKNAME="doubannickname";
    
    //人人网
    public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
    public static final String RENREN_APP_KEY = "YOUR_RENREN_APP_KEY";
    public static final String RENREN_APP_SECRET = "YOUR_RENREN_APP_SECRET";
    //豆瓣网
    public static final String DOUBAN_APP_KEY = "YOUR_DOUBAN_APP_KEY";
    public static final String DOUBAN_APP_SECRET = "YOUR_DOUBAN_APP_SECRET";
	
	//收藏音乐专辑
    public static final int SAVEMUSICALBUM=1;
    //收藏音乐专辑并分享
    public static final int SAVEMUSICALBUMANDSHARE=2;
    
    //数据库相关常量
	public static final String DOWNLOAD_MUSIC_TABLENAME = "DownloadMusicList";
	/**
	 * Each database-file constant pairs with a table constant of the same base name.
	 * RECENTLY_Music_TABLENAME has no database-file constant of its own in this class.
	 */
	public static final String COLLECTED_MUSIC_DATEBASE = "CollectedMusicList.db";
	public static final String COLLECTED_MUSIC_TABLENAME = "CollectedMusicList";
	public static final String RECENTLY_Music_TABLENAME = "RecentlyMusicList";
	public static final String COLLECTED_FM_DATEBASE = "CollectedFMList.db";
	public static final String COLLECTED_FM_TABLENAME = "CollectedFMList";
	public static final String RECENTLY_FM_DATEBASE = "RecentlyFMList.db";
	public static final String RECENTLY_FM_TABLENAME = "RecentlyFMList";
	public static final String DOWNLOAD_MUSIC_DATEBASE = "DownloadMusicList.db";
	/**
	 * These column names repeat the values of the key constants near the top; for example,
	 * DOWNLOAD_TIMING and TIMING are both "timing".
	 */
	public static final String DOWNLOAD_ITEMCODE = "itemCode";
	public static final String DOWNLOAD_CONDUCTOR = "conductor";
	public static final String DOWNLOAD_WORKTITLE = "workTitle";
	public static final String DOWNLOAD_COMPOSER = "composer";
	public static final String DOWNLOAD_ARTIST = "artist";
	public static final String DOWNLOAD_LOCALPATH = "localPath";
	public static final String DOWNLOAD_WORKID = "workId";
	public static final String DOWNLOAD_TIMING = "timing";
	public static final String DOWNLOAD_TITLE = "title";
	public static final String DOWNLOAD_CTITLE = "ctitle";
	public static final String DOWNLOAD_LCODE = "lcode";
	public static final String DOWNLOAD_CD = "cd";
	public static final String DOWNLOAD_TRACK = "track";
	public static final String DOWNLOAD_WORKCTITLE = "workCtitle";
	/**
	 * The two limits are int counts of 20 and 100. MIN_SPACE is typed long, so comparing it with a
	 * long value needs no cast.
	 */
	public static final int MAX_DOWNLOAD_MUSIC = 20;
	public static final int MAX_COLLECT_MUSIC = 100;
	public static final long MIN_SPACE = 100;
	public static final String FAILED = "FAILED";

}

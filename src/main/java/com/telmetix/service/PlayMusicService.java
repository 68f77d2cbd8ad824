/*
 * Plays music through a MediaPlayer shared from the application class, driven by start intents.
 * onStartCommand stores whichever of five track lists the intent carries (library, recommend,
 * menu, single, downloaded), sets one matching source flag, and then acts on a "state" code:
 * resume, pause, replay the current address, play the static url, or play a local file. When a
 * track ends, the play mode (model) and the source flag choose the next index dex. The matching
 * static callback is told that index, and then a local SD path is played or a signed Volley
 * request is sent whose JSON reply gives the stream address. Each new source goes through reset,
 * setDataSource, prepareAsync and then start in onPrepared, and an address that errors is retried
 * once after one second.
 */
package com.telmetix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telmetix.TelmeTixApplication;
import com.telmetix.callback.DownSingCallBack;
import com.telmetix.callback.ICallBack;
import com.telmetix.callback.MCallBack;
import com.telmetix.callback.MenuCallBack;
import com.telmetix.callback.RCallBack;
import com.telmetix.callback.RecommendCallBack;
import com.telmetix.callback.SingleCallBack;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlaySing;
import com.telmetix.javabeans.PlayUrl;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.SdUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mediaPlayer;
	/**
	 * frontPlay holds the list from the latest intent and may be null; listPlay keeps the last
	 * non-null one, so track advance still works after intents that carry no list. The other
	 * front/stored pairs below follow the same pattern.
	 */
	private List<PlayUrl> frontPlay;
	private List<PlayUrl> listPlay;
	private List<Music> recommendPlay;
	private List<Music> recListPlay;

	private List<SaveSingleMusic> frontMenuPlay;
	private List<SaveSingleMusic> MenuPlay;
	private List<SaveSingleMusic> frontSinglePlay;
	private List<SaveSingleMusic> SinglePlay;
	private List<LoadMessage> DownPlay;
	private List<LoadMessage> frontDownPlay;
	

	private int num = 0;
	/**
	 * Static listeners set from outside; each is told the new index for its own source, and a null
	 * listener is skipped.
	 */
	public static ICallBack callBack;
	public static RecommendCallBack rCallBack;
	public static MCallBack mCallBack;
	public static DownSingCallBack downCallBack;
	public static SingleCallBack singleCallBack;
	public static MenuCallBack menuCallBack;
	public static RCallBack recallBack;
	/**
	 * Index into the active list; it comes from the intent's "dex" extra (default 0) and is moved
	 * by the auto* methods.
	 */
	private int dex = 0;
	/**
	 * Play mode: 0 advances with wrap-around, 1 repeats the same entry, 2 picks at random; any
	 * other value makes completion do nothing.
	 */
	private int model;
	private static final String UID = "1";
	private static final String PLAY_STRING = "http://api.music-service.example/api/music/play/address.json?code=";
	private static final String CODE = "YOUR_API_CODE";
	private static final String Md5Key = "YOUR_MD5_KEY";
	/**
	 * Address that preparePlayMusic loads when it is non-null; it is null only when an intent had
	 * no "playAddress" extra.
	 */
	private String playString = "";
	private String downString = "";
	/**
	 * Last address returned by the server; it is also the preference key that records whether that
	 * address has already been retried after an error.
	 */
	private String playSing = "";
	private String path = "";
	/**
	 * Static address played only by state 6.
	 */
	public static String url = "";
	public static HashMap<String, String> map = new HashMap<String, String>();
	private boolean isDown;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private boolean isRecommend;
	private boolean isLibrary;
	private boolean isMenu;
	private boolean isSingle;
	private RequestQueue mRequest;
	/**
	 * True from a first playback error until its delayed retry runs. It keeps onCompletion, which
	 * MediaPlayer calls after onError returns false, from skipping to another track.
	 */
	private boolean isError = false;
	PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化MediaPlayer
		if (mediaPlayer == null) {// 避免重复创建MediaPlayer
			// The player is shared with the rest of the app through the application class instead
			// of being created here.
			mediaPlayer = TelmeTixApplication.getPlayerInstance();// 取得共享的MediaPlayer实例
		}
		mRequest = Volley.newRequestQueue(this);
		frontPlay = new ArrayList<PlayUrl>();
		recommendPlay = new ArrayList<Music>();
		preparePlayMusic();
		// The completion and error listeners are attached once here; the prepared listener is
		// attached on each call to play().
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		sp = getSharedPreferences("normal", MODE_PRIVATE);
		edit = sp.edit();
	}

	/**
	 * Only loads a data source and never prepares it, so callers follow it with play(). With a
	 * null address it instead picks a track by mode and source, which ends in a network request or
	 * in local playback.
	 */
	private void preparePlayMusic() {
		try {
			if (playString != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playString);
			} else if (model == 0) {
				if (isRecommend) {
					autoNextRecommend();
				} else if (isLibrary) {
					autoNext();
				} else if (isMenu) {
					autoNextMenu();
				} else if (isSingle) {
					autoNextSingle();
				} else if (isDown) {
					autoNextDown();
				}
			} else if (model == 1) {
				if (isRecommend) {
					autoOneRecommend();
				} else if (isLibrary) {
					autoOne();
				} else if (isMenu) {
					autoOneMenu();
				} else if (isSingle) {
					autoOneSingle();
				} else if (isDown) {
					autoOneDown();
				}
			} else if (model == 2) {
				if (isRecommend) {
					autoRandomRecommend();
				} else if (isLibrary) {
					autoRandom();
				} else if (isMenu) {
					autoRandomMenu();
				} else if (isSingle) {
					autoRandomSingle();
				} else if (isDown) {
					autoRandomDown();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a local file path; the caller must call play() afterwards.
	 */
	private void prepareDownPlayMusic(String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is ignored.
		if (intent == null) {
			return START_STICKY;
		}
		// A mode-only intent returns before any extras are read, so the track, lists and state
		// stay as they were.
		if (intent.hasExtra("model")) {// 只切换播放模式
			model = intent.getIntExtra("model", 0);
			return START_STICKY;
		}
		// Every other intent must carry extras, because getExtras() is dereferenced directly.
		int state = intent.getExtras().getInt("state");
		// If the extra is absent, playString becomes null, and states 3 to 5 then choose the next
		// track instead of replaying.
		playString = intent.getExtras().getString("playAddress");
		if(playString!= null){
			TelmeTixApplication.getApplication();
			TelmeTixApplication.playingUrl=playString;
			}
		path = intent.getExtras().getString("path");
		dex = intent.getExtras().getInt("dex", 0);
		// Each non-null list replaces its stored copy and clears the other flags. Because of the
		// order of checks, an intent with both "listplay" and "downList" ends in downloaded mode;
		// an intent with no list keeps the previous source.
		frontPlay = (List<PlayUrl>) intent.getExtras().getSerializable(
				"listplay");
		if (frontPlay != null) {
			listPlay = frontPlay;
			isLibrary = true;
			isRecommend = false;
			isMenu = false;
			isSingle = false;
			isDown = false;
		}
		recommendPlay = (List<Music>) intent.getExtras().getSerializable(
				"recommendplay");
		if (recommendPlay != null) {
			recListPlay = recommendPlay;
			isRecommend = true;
			isLibrary = false;
			isMenu = false;
			isSingle = false;
			isDown = false;
		}
		frontMenuPlay = (List<SaveSingleMusic>) intent.getExtras()
				.getSerializable("MyMusicMenu");
		if (frontMenuPlay != null) {
			MenuPlay = frontMenuPlay;
			isMenu = true;
			isRecommend = false;
			isLibrary = false;
			isSingle = false;
			isDown = false;
		}
		frontSinglePlay = (List<SaveSingleMusic>) intent.getExtras()
				.getSerializable("singleMusic");
		if (frontSinglePlay != null) {
			SinglePlay = frontSinglePlay;
			isSingle = true;
			isMenu = false;
			isRecommend = false;
			isLibrary = false;
			isDown = false;
		}
		frontDownPlay = (List<LoadMessage>) intent.getExtras().getSerializable("downList");
		if (frontDownPlay != null) {
			DownPlay = frontDownPlay;
			isSingle = false;
			isMenu = false;
			isRecommend = false;
			isLibrary = false;
			isDown = true;
		}
		// State 1 resumes only if paused, and state 2 pauses only if playing; states 3, 4 and 5
		// behave the same. Unknown states, including a missing "state" extra (0), trigger no
		// playback action.
		switch (state) {
		case 1:
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			break;
		case 2:
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				TelmeTixApplication.getApplication();
				// The position and duration are saved to the application before pausing, so other
				// code can read them.
				TelmeTixApplication.lastPlayCurrentPosition = mediaPlayer
						.getCurrentPosition();
				TelmeTixApplication.getApplication();
				TelmeTixApplication.lastPlayDuration = mediaPlayer
						.getDuration();
				mediaPlayer.pause();
			}
			break;
		case 3:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				preparePlayMusic();
				play();
			}
			break;
		case 4:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				preparePlayMusic();
				play();
			}
			break;
		case 5:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				preparePlayMusic();
				play();
			}
			break;
		case 6:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				try {
					mediaPlayer.reset();
					// With a null url a toast is shown and no source is set, so the prepare in
					// play() fails and is caught.
					if (url != null) {
						mediaPlayer.setDataSource(url);
					} else {
						Toast.makeText(getApplicationContext(), "没有歌曲，请切换下一首",
								Toast.LENGTH_SHORT).show();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				play();
			}
			break;
			case 7:
				if(mediaPlayer != null){
					 mediaPlayer.stop();
					 // Plays the "path" extra from this intent directly, without a server request.
					 prepareDownPlayMusic(path);
					 play();
				}
				break;
		}
		return START_STICKY;
	}

	private void play() {
		try {

			// Re-registering the listener on each call is harmless; prepareAsync returns at once
			// and onPrepared starts playback.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {// 避免MediaPlayer为空
			// The field is cleared so later null checks in this instance see that the player has
			// been released.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Example: model 0, library list of 3 tracks and dex 2, so autoNext wraps dex to 0 and
		// requests that track.
		if(!isError){
			if (model == 0) {
				if (isRecommend) {
					autoNextRecommend();
				} else if (isLibrary) {
					autoNext();
				} else if (isMenu) {
					autoNextMenu();
				} else if (isSingle) {
					autoNextSingle();
				} else if (isDown) {
					autoNextDown();
				}
			} else if (model == 1) {
				if (isRecommend) {
					autoOneRecommend();
				} else if (isLibrary) {
					autoOne();
				} else if (isMenu) {
					autoOneMenu();
				} else if (isSingle) {
					autoOneSingle();
				} else if (isDown) {
					autoOneDown();
				}
			} else if (model == 2) {
				if (isRecommend) {
					autoRandomRecommend();
				} else if (isLibrary) {
					autoRandom();
				} else if (isMenu) {
					autoRandomMenu();
				} else if (isSingle) {
					autoRandomSingle();
				} else if (isDown) {
					autoRandomDown();
				}
			}
		}

	}

	/**
	 * Wraps from the last entry back to 0. The file path is the SD root plus "kkFMload/" plus the
	 * entry's toString(), and it is played locally.
	 */
	private void autoNextDown() {
		if(dex < DownPlay.size() - 1){
			dex = dex + 1;
		}else {
			dex = 0;
		}
		if (downCallBack != null) {
			downCallBack.sendMessage(dex);
		}
		path = SdUtils.getSdPath() + File.separator + "kkFMload/" + DownPlay.get(dex).toString();
		if(mediaPlayer != null){
			mediaPlayer.stop();
			prepareDownPlayMusic(path);
			play();
		}
	}

	private void autoRandomMenu() {
		// nextInt(size) returns 0 to size-1, so the same track can repeat, and an empty list
		// throws IllegalArgumentException.
		Random random = new Random();
		dex = random.nextInt(MenuPlay.size());
		if (menuCallBack != null) {
			menuCallBack.sendMessage(dex);
		}
		initMenuPlayurl(MenuPlay);
	}

	private void autoRandomSingle() {
		Random random = new Random();
		dex = random.nextInt(SinglePlay.size());
		if (singleCallBack != null) {
			singleCallBack.sendMessage(dex);
		}
		initSinglePlayurl(SinglePlay);
	}
	private void autoRandomDown() {
		Random random = new Random();
		dex = random.nextInt(DownPlay.size());
		if (downCallBack != null) {
			downCallBack.sendMessage(dex);
		}
		path = SdUtils.getSdPath() + File.separator + "kkFMload/" + DownPlay.get(dex).toString();
		if(mediaPlayer != null){
			mediaPlayer.stop();
			prepareDownPlayMusic(path);
			play();
		}
	}
	private void autoRandomRecommend() {
		Random random = new Random();
		dex = random.nextInt(recListPlay.size());
		// The index is also copied to CommondData.yaobai for other code that reads it.
		CommondData.yaobai =dex;
		if (rCallBack != null) {
			rCallBack.sendMessage(dex);
		}
		if (recallBack != null) {
			recallBack.sendMessage(dex);
		}
		initRecommendPlayurl(recListPlay);
	}

	/**
	 * Repeat mode keeps dex unchanged and fetches the same entry's address again.
	 */
	private void autoOneMenu() {
		if (menuCallBack != null) {
			menuCallBack.sendMessage(dex);
		}
		initMenuPlayurl(MenuPlay);
	}

	private void autoOneSingle() {
		if (singleCallBack != null) {
			singleCallBack.sendMessage(dex);
		}
		initSinglePlayurl(SinglePlay);
	}

	private void autoNextRecommend() {
		if(dex < recListPlay.size() - 1){
			dex = dex + 1;
		}else {
			dex = 0;
		}
		CommondData.yaobai =dex;
		if(rCallBack != null){
			rCallBack.sendMessage(dex);
		}
		if (recallBack != null) {
			recallBack.sendMessage(dex);
		}
		initRecommendPlayurl(recListPlay);
	}

	private void autoNextMenu() {
		if(dex < MenuPlay.size() -1){
			dex = dex +1;
		}else {
			dex = 0;
		}
		if (menuCallBack != null) {
			menuCallBack.sendMessage(dex);
		}
		initMenuPlayurl(MenuPlay);
	}
	
	private void autoNextSingle() {
		if(dex < SinglePlay.size() -1){
			dex = dex +1;
		}else {
			dex = 0;
		}
		if (singleCallBack != null) {
			singleCallBack.sendMessage(dex);
		}
		initSinglePlayurl(SinglePlay);
	}

	private void initSinglePlayurl(List<SaveSingleMusic> singlePlayList) {
		// The request is signed: l_code, UID, device id, CODE, key and the millisecond time are
		// concatenated and hashed. vcode is the 32-character lowercase digest followed by the time
		// digits, so the server can check both. Dividing by 1 does not change the time.
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String snid = TelephonyMgr.getDeviceId();
		String l_code = singlePlayList.get(dex).getL_code();
		String itemcode = singlePlayList.get(dex).getItem_code();
		long time = System.currentTimeMillis() / 1;
		String allString = l_code + UID + snid + CODE + Md5Key
				+ time;
		String vcode = getMD5(allString) + time;
		downString = "http://api.music-service.example/api/music/play/address.json?code="
				+ CODE + "&vcode=" + vcode + "&lcode=" + l_code + "&itemcode="
				+ itemcode + "&snid=" + snid + "&uid=" + UID;
		initPlaySing(downString);
	}
	private void initMenuPlayurl(List<SaveSingleMusic> menuPlayList) {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String snid = TelephonyMgr.getDeviceId();
		String l_code = menuPlayList.get(dex).getL_code();
		String itemcode = menuPlayList.get(dex).getItem_code();
		long time = System.currentTimeMillis() / 1;
		String allString = l_code + UID + snid + CODE + Md5Key
				+ time;
		String vcode = getMD5(allString) + time;
		downString = "http://api.music-service.example/api/music/play/address.json?code="
				+ CODE + "&vcode=" + vcode + "&lcode=" + l_code + "&itemcode="
				+ itemcode + "&snid=" + snid + "&uid=" + UID;
		initPlaySing(downString);
	}
	private void initRecommendPlayurl(List<Music> recPlayList) {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String snid = TelephonyMgr.getDeviceId();
		String l_code = recPlayList.get(dex).getL_code();
		String itemcode = recPlayList.get(dex).getItem_code();
		long time = System.currentTimeMillis() / 1;
		String allString = l_code + UID + snid + CODE + Md5Key
				+ time;
		String vcode = getMD5(allString) + time;
		downString = "http://api.music-service.example/api/music/play/address.json?code="
				+ CODE + "&vcode=" + vcode + "&lcode=" + l_code + "&itemcode="
				+ itemcode + "&snid=" + snid + "&uid=" + UID;
		initPlaySing(downString);
	}

	private void autoNext() {
		// Example: with 5 entries, dex 3 becomes 4, and dex 4 wraps to 0.
		if (dex < listPlay.size() - 1) {
			dex = dex + 1;
		} else {
			dex = 0;
		}
		if (callBack != null) {
			callBack.sendMessage(dex);
		}
		initPlayurl(listPlay);
	}

	private void autoOne() {
		if (callBack != null) {
			callBack.sendMessage(dex);
		}
		initPlayurl(listPlay);
	}
	/**
	 * Reuses dex, so the same local file is rebuilt from the SD root and played again.
	 */
	private void autoOneDown() {
		if (downCallBack != null) {
			downCallBack.sendMessage(dex);
		}
		path = SdUtils.getSdPath() + File.separator + "kkFMload/" + DownPlay.get(dex).toString();
		if(mediaPlayer != null){
			mediaPlayer.stop();
			prepareDownPlayMusic(path);
			play();
		}
	}
	private void autoOneRecommend() {
		CommondData.yaobai =dex;
		if (rCallBack != null) {
			rCallBack.sendMessage(dex);
		}
		if(recallBack!= null){
			recallBack.sendMessage(dex);
		}
		initRecommendPlayurl(recListPlay);
	}
	private void autoRandom() {
		Random random = new Random();
		dex = random.nextInt(listPlay.size());
		if (callBack != null) {
			callBack.sendMessage(dex);
		}
		initPlayurl(listPlay);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The key defaults to true, so the first error for an address schedules a retry one second
		// later, while a repeat error stops and resets the player. The flag is stored in the
		// "normal" preferences, so an address that failed in an earlier run gets no retry.
		boolean firstError = sp.getBoolean(playSing, true);
		if(firstError){
		Message message = Message.obtain();
		message.obj = "again";
		isError = true;
		edit.putBoolean(playSing, false);
		edit.commit();
		handler.sendMessageDelayed(message, 1000);
		}else {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		// Returning false makes MediaPlayer call onCompletion next, which isError blocks during
		// the retry window.
		return false;
	}

	private void initPlayurl(List<PlayUrl> playList) {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String snid = TelephonyMgr.getDeviceId();
		String l_code = playList.get(dex).getL_code();
		String itemcode = playList.get(dex).getItem_code();
		long time = System.currentTimeMillis() / 1;
		String allString = l_code + UID + snid + CODE + Md5Key
				+ time;
		String vcode = getMD5(allString) + time;
		downString = "http://api.music-service.example/api/music/play/address.json?code="
				+ CODE + "&vcode=" + vcode + "&lcode=" + l_code + "&itemcode="
				+ itemcode + "&snid=" + snid + "&uid=" + UID;
		initPlaySing(downString);
	}

	/**
	 * Sends a GET to the signed URL and parses the JSON reply into PlaySing. A non-null play
	 * address is loaded and prepared; a null one shows a toast and advances in the current
	 * non-download source, whatever the play mode is.
	 */
	protected void initPlaySing(String downString) {
		StringRequest request = new StringRequest(Request.Method.GET,
				downString, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						PlaySing fromJson = gson.fromJson(response,
								PlaySing.class);
						playSing = fromJson.getPlayAddress();
						if (playSing != null) {
							playString = playSing;
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								preparePlayMusic();
								play();
							}
						} else {
							Toast.makeText(PlayMusicService.this,
									"播放地址出错,正在为您准备下一首曲目", Toast.LENGTH_SHORT).show();
							if (isRecommend) {
								autoNextRecommend();
							} else if (isLibrary) {
								autoNext();
							} else if (isMenu) {
								autoNextMenu();
							} else if (isSingle) {
								autoNextSingle();
							}
						}
					}
				}, new Response.ErrorListener() {
					// A network failure has no handler action, so nothing more is played until
					// another intent or event arrives.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mRequest.add(request);
	}

	/**
	 * message.getBytes() uses the platform default charset. If hashing throws, the empty string is
	 * returned.
	 */
	public static String getMD5(String message) {
		String md5str = "";
		try {
			// 1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 2 将消息变成byte数组
			byte[] input = message.getBytes();
			// 3 计算后获得字节数组,这就是那128位了
			byte[] buff = md.digest(input);
			// 4 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
			md5str = bytesToHex(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str.toLowerCase();
	}

	/**
	 * Each byte is taken as 0 to 255 and padded to two hex digits, e.g. -1 becomes 255 and gives
	 * "ff", and 10 gives "0a". The result is uppercased here and lowercased again by getMD5.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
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
	/**
	 * Created when the service is constructed, so it runs on that thread's looper. Only the
	 * "again" message from onError is posted to it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String obj = (String)msg.obj;
			if(obj.equals("again")){
				if(mediaPlayer != null){
					mediaPlayer.stop();
					// Reloads the current address and clears isError only after the retry is
					// queued, so onCompletion resumes advancing after this point.
					preparePlayMusic();
					play();
					isError = false;
				}
			}
		};
	};

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called when prepareAsync finishes; this is where newly prepared tracks begin playing.
        mediaPlayer.start();
    }
}

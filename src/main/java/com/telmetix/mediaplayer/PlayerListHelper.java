/*
 * Turns lists of MusicInfo into PlayList objects of KKTrack, installs each as the application's
 * mPlaylist, opens it in the player engine and selects a start index on an AsyncTask worker
 * thread. Local tracks carry their path and URL and play directly from onPostExecute. Network
 * tracks carry only item code and lcode, so the selected one goes through CheckTrack to
 * PlayUrlCheck and CheckUrl, which fetch a play address over SOAP before playing and may start
 * caching. The entry points playFm, playFmForTimingPlay and playLocalMusic set playType and
 * isPlayNow before starting a task, and later steps read those shared fields.
 */
package com.telmetix.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.musiccache.MusicCacheService;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.util.StringUtil;
import com.milara.soap.SoapClient;
import com.milara.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放控制控制类
 * 
 */
public class PlayerListHelper {

	public String loaclPath;
	public PlayList tmp;
	public TelmeTixApplication application;
	public AddPlayListTask addPlayListTask;
	public AddPlayListTaskForTimingPlay addPlayListTaskForTimingPlay;// 定时播放
	public AddLocalPlayListTask addLocalListTask;
	/**
	 * Set by each of the three play entry points; FM_TRACK until one of them runs.
	 */
	public PLAY_TYPE playType = PLAY_TYPE.FM_TRACK;

	public static enum PLAY_TYPE {
		FM_TRACK, LOCAL_TRACK
	}

	// 后台播放回调类初始化
	public PlayUrlCheck urlCheck = new PlayUrlCheck();

	public FMInfo currFMInfo; // 当前播放的FM实体
	/**
	 * Once false, a successful CheckUrl only stores the URL on the track and no longer calls play
	 * or starts caching.
	 */
	public boolean isPlayNow = true; // 是否立即播放,默认是
	/**
	 * Holds the last list passed in; AddLocalPlayListTask reads it when it runs.
	 */
	public List<MusicInfo> musicList;

	public void SetIsPlayNow(boolean ispn) {
		isPlayNow = ispn;
	}

	public PlayerListHelper() {

	}

	// 兼容普通播放
	public void SetFMInfoAndMusciInfoList(List<MusicInfo> aMusicInfo) {
		if (aMusicInfo != null)
			musicList = aMusicInfo;

		// A new PlayList is built on each call, so tracks from the previous list are not carried
		// over.
		PlayList aPlaylist = new PlayList();
		for (int i = 0; i < aMusicInfo.size(); i++) {
			ParserTrackInf(aMusicInfo.get(i), aPlaylist);
		}

		// If no tracks were added, the previous mPlaylist stays installed.
		if (!aPlaylist.isEmpty()) {
			TelmeTixApplication.getInstance().mPlaylist = aPlaylist;
		}
	}

	// 设置当前FM并加载播放列表
	public void SetFMInfoAndMusciInfoList(FMInfo aFMInfo, List<MusicInfo> aMusicInfo) {
		// A null FMInfo keeps the previously stored current FM.
		if (aFMInfo != null)
			currFMInfo = aFMInfo;

		SetFMInfoAndMusciInfoList(aMusicInfo);
	}

	public void SetFMInfoAndMusciInfoListForTimingPlay(List<MusicInfo> aMusicInfo) {
		if (aMusicInfo != null)
			musicList = aMusicInfo;

		// 将当前播放的歌曲放在列表首位
		MusicInfo info = TelmeTixApplication.getInstance().musicList.get(TelmeTixApplication.getInstance().currentPlayMusicPosition);
		aMusicInfo.add(0, info);

		// Replacing the application's musicList with the extended list keeps its positions aligned
		// with the new mPlaylist.
		TelmeTixApplication.getInstance().musicList = aMusicInfo;
		PlayList aPlaylist = new PlayList();
		for (int i = 0; i < aMusicInfo.size(); i++) {
			ParserTrackInf(aMusicInfo.get(i), aPlaylist);
		}
		if (!aPlaylist.isEmpty()) {
			TelmeTixApplication.getInstance().mPlaylist = aPlaylist;
		}
	}

	/**
	 * A network track gets only item code and lcode; its play URL is filled in later by CheckUrl.
	 */
	private void ParserTrackInf(MusicInfo aMusicInfo, PlayList aPlaylist) {
		if (aPlaylist != null && aMusicInfo != null) {
			KKTrack nTrack = new KKTrack();
			nTrack.setAblumId(aMusicInfo.getItemCode());
			nTrack.setLCode(aMusicInfo.getLcode());
			aPlaylist.addKKTrack2Playlist(nTrack);
		}
	}

	/*********************** 本地音乐播放 ********************************/
	// 添加本地下载路径
	public void AddMusicCachePath(List<MusicInfo> aList) {
		if (aList != null)
			musicList = aList;

		PlayList aPlaylist = new PlayList();
		for (int i = 0; i < aList.size(); i++) {
			ParserLocalTrackInf(aList.get(i), aPlaylist);
			CustomLog.i("预添加本地下载数据:" + String.valueOf(aList.get(i)));
		}

		if (!aPlaylist.isEmpty()) {
			TelmeTixApplication.getInstance().mPlaylist = aPlaylist;
		}
	}

	/**
	 * A local track also gets the network URL and the local path, so it can be played without an
	 * address lookup.
	 */
	private void ParserLocalTrackInf(MusicInfo aMusicInfo, PlayList aPlaylist) {
		if (aPlaylist != null && aMusicInfo != null) {
			KKTrack nTrack = new KKTrack();
			nTrack.setAblumId(aMusicInfo.getItemCode());
			nTrack.setLCode(aMusicInfo.getLcode());
			nTrack.setNetUrl(aMusicInfo.getUrl());
			nTrack.setPath(aMusicInfo.getLocalPath());
			aPlaylist.addKKTrack2Playlist(nTrack);
		}
	}

	/************************* 单曲GetPath回调 *******************************/
	public void CheckTrack(KKTrack aTrack) {
		// A null track leaves the previously stored track to be checked.
		urlCheck.SetBeCheckingTrack(aTrack);
		urlCheck.init();
	}

	// 返回临时播放列表
	public PlayList AddFM() {
		return tmp;
	}

	public PlayerEng getPlayerEngineInterface() {
		return TelmeTixApplication.getInstance().getPlayerEngineInterface();
	}

	public class AddPlayListTask extends AsyncTask<Object, Integer, Integer> {
		int Index = 0;
		PlayList tmp;
		private List<MusicInfo> musicInfo;
		private FMInfo fmInfo;

		AddPlayListTask(Context context, FMInfo fMInfo, List<MusicInfo> musicInfo) {
			this.fmInfo = fMInfo;
			this.musicInfo = musicInfo;
		}

		public void SetPlayIndex(int aIndex) {
			Index = aIndex;
		}

		@Override
		protected void onPreExecute() {
			// Playback is paused only if something is playing and the new list is meant to start
			// at once.
			if (TelmeTixApplication.getInstance().getPlayerEngineInterface().isPlaying() && isPlayNow) {
				TelmeTixApplication.getInstance().getPlayerEngineInterface().pause();
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Builds and installs the list on the worker thread through the application's
			// playHelper, then opens that same mPlaylist in the engine.
			TelmeTixApplication.getInstance().playHelper.SetFMInfoAndMusciInfoList(fmInfo, musicInfo);
			tmp = TelmeTixApplication.getInstance().mPlaylist;
			TelmeTixApplication.getInstance().playHelper.getPlayerEngineInterface().openPlaylist(tmp);
			// Selection happens after openPlaylist. Index is 0 unless SetPlayIndex was called
			// before execute.
			tmp.Select(Index);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. The address lookup for the selected track starts only when
			// immediate play was requested.
			if (isPlayNow) {
				TelmeTixApplication.getInstance().playHelper.CheckTrack(tmp.getSelectedTrack());
			}
		}

	}

	/**
	 * Variant for scheduled playback: onPreExecute does not pause, and the currently playing song
	 * is placed first in the new list.
	 */
	public class AddPlayListTaskForTimingPlay extends AsyncTask<Object, Integer, Integer> {
		int Index = 0;
		PlayList tmp;
		private List<MusicInfo> musicInfo;
		private FMInfo fmInfo;

		AddPlayListTaskForTimingPlay(Context context, FMInfo fMInfo, List<MusicInfo> musicInfo) {
			this.fmInfo = fMInfo;
			this.musicInfo = musicInfo;
		}

		public void SetPlayIndex(int aIndex) {
			Index = aIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			TelmeTixApplication.getInstance().playHelper.SetFMInfoAndMusciInfoListForTimingPlay(musicInfo);
			tmp = TelmeTixApplication.getInstance().mPlaylist;
			TelmeTixApplication.getInstance().playHelper.getPlayerEngineInterface().openPlaylist(tmp);
			// Because the current song was prepended, index 0 refers to the song that was already
			// playing.
			tmp.Select(Index);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isPlayNow) {
				TelmeTixApplication.getInstance().playHelper.CheckTrack(tmp.getSelectedTrack());
			}
		}
	}

	public class AddLocalPlayListTask extends AsyncTask<Object, Integer, Integer> {
		int Index = 0;
		PlayList tmp;

		public AddLocalPlayListTask(Context context) {
		}

		public void SetPlayIndex(int aIndex, boolean aIsLocal) {
			Index = aIndex;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Reads the outer musicList, which playLocalMusic sets before executing this task.
			AddMusicCachePath(musicList);
			tmp = TelmeTixApplication.getInstance().mPlaylist;
			getPlayerEngineInterface().openPlaylist(tmp);
			tmp.Select(Index);
			return 0;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Local tracks need no address lookup, so playback starts directly.
			if (isPlayNow)
				PlayLocalList();
		}
	}

	private class CheckUrl extends AsyncTask<String, String, String> {
		// 请求相关
		private KKTrack currTrack;

		public CheckUrl(KKTrack aTrack) {
			currTrack = aTrack;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("code", GlobalContanst.CODE);
			// vcode is computed by CommonUtils from the track's lcode, and snid is the device id.
			map.put("vcode", CommonUtils.getPlayVcode(currTrack.getLCode()));
			map.put("lcode", currTrack.getLCode());
			map.put("itemcode", currTrack.getAblumId());
			map.put("snid", CommonUtils.getDeviceId());
			try {
				// Blocking call on the worker thread. Any exception from the call or from JSON
				// parsing is printed and leaves url null.
				String result = SoapClient.execute(URLConstant.GETMUSICPLAYPATH, map);
				if (!StringUtil.isNullString(result)) {
					JSONObject jso = new JSONObject(result);
					// optString returns an empty string when the key is absent, and that is turned
					// into null so a blank address counts as failure.
					url = jso.optString("playAddress");
					if (StringUtil.isNullString(url)) {
						url = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the user sees a toast and the engine moves to the next track.
			if (result == null || result.equals("")) { // 如果获取播放地址失败
				Log.i("PlayerListHelper", "获取单曲地址失败");
				Toast.makeText(TelmeTixApplication.getInstance(), "获取单曲地址失败", Toast.LENGTH_SHORT).show();
				getPlayerEngineInterface().next();
			} else {
				Log.i("PlayerListHelper", "获取单曲地址成功");

				currTrack.setNetUrl(result);

				// Only the first successful lookup after a play request starts playback and
				// caching, because isPlayNow is cleared right after.
				if (isPlayNow) {
					getPlayerEngineInterface().play();
					isPlayNow = false;

					// Caching requires an application musicList, a Wi-Fi connection and mounted
					// external storage; without storage it only logs.
					if (TelmeTixApplication.getInstance().musicList != null && NetWorkUtil.isWifiNetwork(TelmeTixApplication.getInstance())) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// 查找当前播放的曲目
							for (MusicInfo info : TelmeTixApplication.getInstance().musicList) {
								// The entry must match on both item code and lcode. It receives
								// the resolved URL and is sent to MusicCacheService, and only the
								// first match is used.
								if (info.getItemCode().equals(currTrack.getAblumId()) && info.getLcode().equals(currTrack.getLCode())) {
									// 更新URL
									info.setUrl(result);
									// 启动缓存服务开始缓存
									Intent intent = new Intent(TelmeTixApplication.getInstance(), MusicCacheService.class);
									intent.setAction("MUSIC_CACHE_ACTION_START");
									intent.putExtra("bean", info);
									TelmeTixApplication.getInstance().startService(intent);
									break;
								}
							}
						} else {
							CustomLog.i("sdcard不可用");
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	// MARK:定义单曲URL检查类
	public class PlayUrlCheck {
		private KKTrack currTrack = null;
		public boolean switchPlayerView = false;

		public void SetBeCheckingTrack() {
			// Picks the first track of the installed playlist instead of a given one.
			currTrack = TelmeTixApplication.getInstance().mPlaylist.getTrack(0);
		}

		public void SetBeCheckingTrack(KKTrack aTrack) {
			if (aTrack != null)
				currTrack = aTrack;
		}

		// 获取播放地址
		public void init() {
			// With no network the user gets a toast and no lookup is started.
			if (!CommonUtils.checkNetwork(TelmeTixApplication.getInstance())) {
				Toast.makeText(TelmeTixApplication.getInstance(), TelmeTixApplication.getInstance().getResources().getString(R.string.getmusic_path_fail), Toast.LENGTH_SHORT).show();
			} else {
				// Three cases. The Wi-Fi-only setting is on and the device is on Wi-Fi: look up.
				// The setting is on but not on Wi-Fi: only a toast. The setting is off: look up on
				// any network.
				if (CommonUtils.getWifiSetting() && CommonUtils.checkIsWifi(TelmeTixApplication.getInstance())) {
					Log.e("PlayerListHelper", "--------仅wifi下播放，当前为wifi环境");
					// The track fields are passed as execute parameters. The request itself reads
					// currTrack, which the constructor stores.
					String[] strArry = new String[] { currTrack.getId(), currTrack.getAblumId(), currTrack.getLCode(), "192", "http" };
					CheckUrl checkUrl = new CheckUrl(currTrack);
					checkUrl.execute(strArry);
				} else if (CommonUtils.getWifiSetting() && !CommonUtils.checkIsWifi(TelmeTixApplication.getInstance())) {
					Log.e("PlayerListHelper", "--------仅wifi下播放，当前非wifi环境");
					// 仅wifi下播放，提示用户当前非wifi环境
					Toast.makeText(TelmeTixApplication.getInstance(), TelmeTixApplication.getInstance().getResources().getString(R.string.wifionly_toast_info), Toast.LENGTH_SHORT).show();
				} else {
					Log.e("PlayerListHelper", "--------非仅wifi下播放");
					String[] strArry = new String[] { currTrack.getId(), currTrack.getAblumId(), currTrack.getLCode(), "192", "http" };
					CheckUrl checkUrl = new CheckUrl(currTrack);
					checkUrl.execute(strArry);
				}
			}

		}
	}

	/**
	 * Marks the play as FM and forces immediate playback, so the selected track is looked up and
	 * played once the list is loaded.
	 */
	public void playFm(Context context, FMInfo fMinfo, List<MusicInfo> musicInfo, int Index) {
		playType = PLAY_TYPE.FM_TRACK;
		addPlayListTask = new AddPlayListTask(context, fMinfo, musicInfo);
		addPlayListTask.SetPlayIndex(Index);
		isPlayNow = true;
		addPlayListTask.execute();
	}

	/**
	 * isPlay lets a scheduled play load the list without starting playback or the address lookup.
	 */
	public void playFmForTimingPlay(Context context, FMInfo fMinfo, List<MusicInfo> musicInfo, int Index, boolean isPlay) {
		playType = PLAY_TYPE.FM_TRACK;
		addPlayListTaskForTimingPlay = new AddPlayListTaskForTimingPlay(context, fMinfo, musicInfo);
		addPlayListTaskForTimingPlay.SetPlayIndex(Index);
		isPlayNow = isPlay;
		addPlayListTaskForTimingPlay.execute();
	}

	public void playLocalMusic(Context context, List<MusicInfo> musicInfo, int Index) {
		// Stored before the task starts because AddLocalPlayListTask builds the playlist from this
		// field.
		this.musicList = musicInfo;
		playType = PLAY_TYPE.LOCAL_TRACK;
		addLocalListTask = new AddLocalPlayListTask(context);
		addLocalListTask.SetPlayIndex(Index, true);
		isPlayNow = true;
		addLocalListTask.execute();
	}

	/**
	 * Starts the engine on the already opened list and clears isPlayNow.
	 */
	public void PlayLocalList() {
		getPlayerEngineInterface().play();
		SetIsPlayNow(false);
	}
}

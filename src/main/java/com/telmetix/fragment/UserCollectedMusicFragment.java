/*
 * Shows the signed-in user's collected songs and plays one when its row is tapped. Each resume,
 * after a one-second delay, the collected type list is read from cache and then from the network,
 * and the first type is kept in typeInfo. If songs were already synced this session, that type's
 * songs are read from the local database on a worker thread. Otherwise the server's song list
 * first replaces the database contents and is then read back. Worker threads report through
 * handler messages: GET_MUSICLIST_BY_TYPE starts the database read, and REFRESH_LISTVIEW installs
 * the deduplicated list on the main thread.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.cat.PlayerNewActivity;
import com.telmetix.activity.cat.UserCollectedMusicActivity;
import com.telmetix.adapter.UserCollectedMusicActivityAdapter;
import com.telmetix.business.KKJsonAnalysis;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CacheUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserCollectedMusicFragment extends BaseFragment implements
		View.OnClickListener {
	
	private Activity mActivity;
	private UserCollectedMusicFragment mMainFragment;
	
	private ListView collect_music_list;
	private View mParent;
	private ImageButton main_title_user, main_title_setting;
	private GradientTextView main_title_message;
	private MusicTypeInfo typeInfo;

	private UserCollectedMusicActivityAdapter adapter;
	/**
	 * Song list from the server, written by the request callback and read by
	 * saveCollectedMusicListRunnable on a worker thread.
	 */
	private List<MusicInfo> collectedMusicInfo;

	/**
	 * Message codes for handler: REFRESH_LISTVIEW carries a finished list, and
	 * GET_MUSICLIST_BY_TYPE asks for a database read.
	 */
	private static final int REFRESH_LISTVIEW = 0;
	private static final int GET_MUSICLIST_BY_TYPE = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_user_collect_music,
				container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle paramBundle)
	{
		// mParent and mActivity are assigned before calling super, so they are already set if the
		// base class runs findViewId, setUpView or setListener from there.
		mParent = getView();
		mActivity=getActivity();
		mMainFragment=new UserCollectedMusicFragment();
		super.onActivityCreated(paramBundle);
	}
	
	@Override
	protected void findViewId() {
		main_title_user = (ImageButton) mParent
				.findViewById(R.id.main_title_user);
		main_title_setting = (ImageButton) mParent
				.findViewById(R.id.main_title_setting);
		main_title_message = (GradientTextView) mParent
				.findViewById(R.id.main_title_message);
		collect_music_list=(ListView)mParent
				.findViewById(R.id.collect_music_list);
	}

	@Override
	protected void setUpView() {
		main_title_user.setImageResource(R.drawable.title_back_background);
		main_title_setting.setImageResource(R.drawable.editcard);
		main_title_message.setText(getString(R.string.user_collected_music_message));
	}
	
	@Override
	protected void Loading() {
       
	}
	
	private void setUserVisible() {
		getCollectedTypeList();
	}

	@Override
	protected void setListener() {
		main_title_user.setOnClickListener(this);
		main_title_setting.setOnClickListener(this);
		
		collect_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int currentFMPosition, long arg3) {
				// Playback state is stored on the application before the player screen opens with
				// the extra flag set to collectMusic.
				startPlayMusic(currentFMPosition);
				Intent mIntent = new Intent(mActivity, PlayerNewActivity.class);
				mIntent.putExtra("flag", "collectMusic");
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
			}
		});
	}
	
	private void startPlayMusic(int position) {
		// On an empty list only a 1000 ms toast is shown, and no playback state is changed.
		if (this.musicInfoList.isEmpty()) {
			CustomToast.showToast(mActivity, "没有可播放歌曲", 1000);
			return;
		}
		// The FM entry is cleared and the source set to 4, so playFm receives the song list and an
		// index into it; position is the tapped row.
		application.currentFmInfo = null;
		application.musicList = this.musicInfoList;
		application.currentPlayingFMFrom = 4;
		application.currentPlayMusicPosition = position;
		TelmeTixApplication
				.getInstance()
				.playHelper
				.playFm(TelmeTixApplication.getInstance(),
						application.currentFmInfo, application.musicList,
						application.currentPlayMusicPosition);
		adapter.notifyDataSetChanged();
	}
	
	private void getCollectedTypeList() {
		String[] params = new String[] {

		};
		// 先从缓存读取数据
		String value = CacheUtils.getCache(URLConstant.GETCOLLECTEDTYPELIST,
				mActivity);
		// A cached copy is shown at once, and the network request still runs, so getData can run
		// twice per refresh.
		if (value != null) {
			ResultInfo object = KKJsonAnalysis.getCollectedTypeList(value);
			CustomLog.i("从缓存读取单曲收藏信息");
			getData(object);
		}
		// The progress dialog opened here is dismissed in the request callback.
		NetWorkUtil.getProgressDialog(mActivity);
		KukeManager.getCollectedTypeList(mActivity, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// 回调接口加载数据
						getData(object);
						NetWorkUtil.dismissDialog();
					}
				});
	}
	
	private void getData(ResultInfo object) {
		// The callback may arrive after the fragment is detached; returning here avoids
		// getResources and view work without an activity.
		if (getActivity() == null) {
			return;
		}
		CustomLog.i("从网络读取单曲收藏信息");
		if (object != null && object.isSuccess()) {
			List<MusicTypeInfo> typeList = (List<MusicTypeInfo>) object
					.getObject();
			if (typeList != null && typeList.size() > 0) {
				// Only the first collected type is used; onClick and getCollectMusicListRunnable
				// both read typeInfo.
				typeInfo = typeList.get(0);
				// True means the database already holds this session's server list, so it is read
				// locally; otherwise the server list is fetched and saved first.
				if (application.getCollectMusicListFlag) {
					new Thread(getCollectMusicListRunnable).start();
				} else {
					getCollectedMusicList();
				}
				// A new adapter is built on each call over the current musicInfoList; handler
				// later gives it the deduplicated list through setData.
				adapter=new UserCollectedMusicActivityAdapter(mActivity,musicInfoList);
				collect_music_list.setAdapter(adapter);	
				
			}
		}else {
			DialogUtils.oneButtonDialog(mActivity,
					getResources().getString(R.string.internet_error), null);
		}
	}

	private void getCollectedMusicList() {
		KukeManager.getCollectedMusicList(mActivity, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// If the user signed out before the response arrived, the sync flag is
						// cleared and nothing is saved.
						if (!CommonUtils.checkLogin()) {
							application.getCollectMusicListFlag = false;
							return;
						}
						if (object != null && object.isSuccess()) {
							collectedMusicInfo = (List<MusicInfo>) object
									.getObject();
							application.getCollectMusicListFlag = true;
						} else {
							application.getCollectMusicListFlag = false;
						}
						// After a successful request the save runs even for an empty list, so the
						// database is emptied to match the server.
						if ((collectedMusicInfo != null && collectedMusicInfo
								.size() > 0)
								|| application.getCollectMusicListFlag) {
							new Thread(saveCollectedMusicListRunnable).start();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_user:
			getFragmentManager().popBackStack();
			break;
		case R.id.main_title_setting:
			Intent intent = new Intent();
			intent.setClass(mActivity, UserCollectedMusicActivity.class);
			// typeInfo stays null until a type list has loaded; the tap is ignored until then.
			if (typeInfo == null) break;
			intent.putExtra("typeInfoId", typeInfo.getId());
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_left_in,
					R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我收藏的单曲");
		// The Handler belongs to the main thread because onResume runs there, so the delayed
		// reload starts one second later on that thread, once per resume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setUserVisible();
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我收藏的单曲");
	}

	/**
	 * Replaced only on the main thread by handler, which keeps the adapter and the play helper on
	 * the same list.
	 */
	private List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();

	/**
	 * Built with no looper argument while the fragment is created on the main thread, so every
	 * message is handled there and the adapter is touched from that thread only.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				musicInfoList = (List<MusicInfo>) msg.obj;
				adapter.setData(musicInfoList);
				adapter.notifyDataSetChanged();
				// The list is also shared on the application as editMusicInfoList.
				application.editMusicInfoList = musicInfoList;
				break;
			case GET_MUSICLIST_BY_TYPE:
				// After the database has been rewritten, it is read back by type so the shown list
				// matches what was saved.
				new Thread(getCollectMusicListRunnable).start();
				break;
			default:
				break;
			}
		}
	};

	Runnable getCollectMusicListRunnable = new Runnable() {
		public void run() {
			// Reads into its own list; the handler makes it musicInfoList on the main thread.
			List<MusicInfo> musicInfoList = application.getCollectedMusicListDBUtils()
					.getMusicListByType(typeInfo.getId());
			// 去除重复的歌曲
			for (int i = 0; i < musicInfoList.size(); i++) {
				// Two songs are duplicates when both lcode and itemCode are equal, and the first
				// occurrence is kept. For [A, B, A1, A2] with A1 and A2 copies of A: at i=0, j=2
				// removes A1, j-- rechecks index 2 (now A2) and removes it, leaving [A, B].
				MusicInfo info = musicInfoList.get(i);
				for (int j = i + 1; j < musicInfoList.size(); j++) {
					MusicInfo nextInfo = musicInfoList.get(j);
					if (info.getLcode().equals(nextInfo.getLcode())
							&& info.getItemCode().equals(
									nextInfo.getItemCode())) {
						musicInfoList.remove(j);
						j--;
					}
				}
			}
			Message msg = new Message();
			msg.what = REFRESH_LISTVIEW;
			msg.obj = musicInfoList;
			handler.sendMessage(msg);
		}
	};

	Runnable saveCollectedMusicListRunnable = new Runnable() {
		public void run() {
			// Delete first, then add, so the table holds exactly the server list with no rows left
			// from before.
			application.getCollectedMusicListDBUtils()
					.deleteAllCollectedMusic();
			if (collectedMusicInfo != null && collectedMusicInfo.size() > 0) {
				application.getCollectedMusicListDBUtils().addMusicList(
						collectedMusicInfo);
			}
			// typeInfo is already set here, because getCollectedMusicList is only called after
			// getData assigns it.
			Message msg = new Message();
			msg.what = GET_MUSICLIST_BY_TYPE;
			handler.sendMessage(msg);
		}
	};

}

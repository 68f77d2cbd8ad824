/*
 * Gives fragments a shared setup sequence and shared FM-playing behaviour. onActivityCreated
 * caches the activity, the application and the screen size, then calls four abstract hooks in a
 * fixed order. clickFM loads a station's song list asynchronously and stores it in the
 * application. It then starts playback at a random position, broadcasts the new song, opens the
 * player screen and checks on a worker thread whether the station is in the recent-FM database.
 * Worker threads set IS_CURRENT_FM_COLLECTED and post messages to handler, which either adds or
 * removes the station or sends an update broadcast.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.cat.PlayerNewActivity;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.musiccache.MusicCacheDaoImpl;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends Fragment{
    
	public TelmeTixApplication application;
	public boolean isPlaying = false;
	public boolean isClickFm=false;
	private Activity mActivity;
	private int screen_w , screen_h;

	private static final int  SHOW_FM_COLLCET_STATE = 0;
	private static final int  CHANGE_FM_TO_COLLECT  = 1;
	private static final int  CHANGE_FM_TO_CANCEL   = 2;
	/**
	 * Whether application.currentFmInfo is stored in the recent-FM database, as last set by the
	 * check, insert or delete thread.
	 */
	private boolean IS_CURRENT_FM_COLLECTED = false;

	
	/**
	 * SHOW_FM_COLLCET_STATE and CHANGE_FM_TO_CANCEL both call collectOrCancelCollcetFm, which
	 * deletes the station when the flag is true and inserts it otherwise; CHANGE_FM_TO_COLLECT
	 * only broadcasts. Example: if the check finds the station stored, the delete runs and posts
	 * CHANGE_FM_TO_CANCEL. With the flag now false, that inserts the station again and ends with
	 * the broadcast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_FM_COLLCET_STATE:
				collectOrCancelCollcetFm();
				break;
			case CHANGE_FM_TO_COLLECT:
				Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataRecently");
				mActivity.sendBroadcast(intent);
				break;
			case CHANGE_FM_TO_CANCEL:
				collectOrCancelCollcetFm();
				break;
			default:
				break;
			}
		}
	};
	
	Runnable deleteCollectedFMRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread, started by cancelCollectCurrentFm. The flag is cleared after
			// the delete returns, and the message hands control back to the handler.
			application.getRecentlyFMListDBUtils().deleteFMInfo(application.currentFmInfo);
			IS_CURRENT_FM_COLLECTED = false;
			Message msg = new Message();
			msg.what = CHANGE_FM_TO_CANCEL;
			handler.sendMessage(msg);
		}
	};
	
	Runnable insertFMInfoRunnable = new Runnable() {
		@Override
		public void run() {
			application.getRecentlyFMListDBUtils().addFMInfo(application.currentFmInfo);
			IS_CURRENT_FM_COLLECTED = true;
			Message msg = new Message();
			msg.what = CHANGE_FM_TO_COLLECT;
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mActivity and application are set only here, so isNetworkAvaiable, showMessage, clickFM
		// and the handler paths all need this method to have run first.
		mActivity=getActivity();
		application=(TelmeTixApplication) mActivity.getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;
		// Subclasses rely on this order: views are looked up before they are filled, listeners are
		// attached after that, and Loading runs last.
		findViewId() ;
		setUpView();
		setListener();
		Loading();
	}

	protected abstract void findViewId() ;
	protected abstract void setUpView() ;
	protected abstract void setListener() ;
	protected abstract void Loading() ;
	
	public boolean isNetworkAvaiable()
	{
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false both when there is no active network and when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}
	
	public void showMessage(String message)
	{
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 播放本地缓存歌曲
	 */
	public void playLocalMusic(){
		MusicCacheDaoImpl cacheDaoImpl = MusicCacheDaoImpl.getInstance(mActivity);
		List<MusicInfo> localMusicInfos = cacheDaoImpl.queryAllMusicInfo();
		// An empty cache leaves the current music list and playback untouched; otherwise playback
		// starts at index 0.
		if (!localMusicInfos.isEmpty()) {
			application.musicList = localMusicInfos;
			TelmeTixApplication.getInstance().playHelper.playLocalMusic(mActivity, localMusicInfos, 0);
		}
	}
	
	//获取单挑电台信息并播放
	public void clickFM(final FMInfo info)
	{			
		// Set before the request is made, so it changes even when loading fails.
		application.currentPlayingFMFromStr = info.getId();
		Log.e("FMActivity", "开始加载<"+info.getId()+">内单曲列表");
		MobclickAgent.onEvent(mActivity, info.getId());
		String[] params = {info.getId()};
		KukeManager.getMusicList(mActivity,params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo  object){
				if(object!=null && object.isSuccess()){
					application.musicList = (List<MusicInfo>)object.getObject();
					if(application.musicList!=null && application.musicList.size()!=0){
						application.currentFmInfo = info;
						// getRandomPosition receives the list size and the previous position, and
						// its result becomes the index passed to playFm.
						application.currentPlayMusicPosition=CommonUtils.getRandomPosition(TelmeTixApplication.getInstance().musicList.size(),TelmeTixApplication.getInstance().currentPlayMusicPosition);
						TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(),application.currentFmInfo,application.musicList,application.currentPlayMusicPosition);
						isPlaying = true;
						Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");
						intent.putExtra("isPlaying", isPlaying);
						mActivity.sendBroadcast(intent);
						
						// Runs on a worker thread and reports back through the handler, so the
						// player screen opens without waiting for the database.
						checkCurrentFmCollected();
						Intent mIntent = new Intent();
						mIntent.setClass(mActivity, PlayerNewActivity.class);
						mActivity.startActivity(mIntent);
						mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
					}else
					{
						CustomToast.showToast(mActivity, getResources().getString(R.string.no_music), 1000);
					}
				}else
				{
					// A null or unsuccessful result shows this dialog. The right button opens
					// network settings, and the left button retries clickFM with the same station,
					// but only if the network is now available.
					DialogUtils.OnTwoButtonDialog(mActivity, "网络不给力，请检查设置", getString(R.string.cancel), getString(R.string.go), new DialogUtils.OnCommonTwoButtonClickListener() {
						
						@Override
						public void onRightButtonClick() {
							NetWorkUtil.startNetworkSettingActivity(mActivity);
						}
						
						@Override
						public void onLeftButtonClick() {
							if (NetWorkUtil.isNetworkAvailable(mActivity)) {
								if (info != null) {
									clickFM(info);
								}
								Toast.makeText(mActivity, "正在重新加载", Toast.LENGTH_SHORT).show();
							}
						}
					}).show();
				}	
			}
		});
	}
	
	private void cancelCollectCurrentFm() {
		new Thread(deleteCollectedFMRunnable).start();
	}
		
	private void collectOrCancelCollcetFm() {
		if (application.currentFmInfo != null) {
			if (IS_CURRENT_FM_COLLECTED) {
				cancelCollectCurrentFm();
			} else {
				collectCurrentFm();
			}
		}
	 }
	  
	 private void collectCurrentFm() {
		 new Thread(insertFMInfoRunnable).start();
	 }
	 
	 void checkCurrentFmCollected() {
		 if (application.currentFmInfo != null) {
			 new Thread(new Runnable() {
				 @Override
				 public void run() {
					 // Looked up by station id; the Boolean is also put in message.obj, but the
					 // handler reads the field instead.
					 IS_CURRENT_FM_COLLECTED = application.getRecentlyFMListDBUtils().checkFMCollected(application.currentFmInfo.getId());
					 Message message = Message.obtain();
					 message.what = SHOW_FM_COLLCET_STATE;
					 message.obj = IS_CURRENT_FM_COLLECTED;
					 handler.sendMessage(message);
				 }
			}).start();
		}
	 }

	//按下返回键
	public boolean onBackPressed()
	{
		// Subclasses may override this; the base version always returns false.
		return false;
	}
}

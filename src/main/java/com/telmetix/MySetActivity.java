/*
 * Settings screen that keeps its choices in the "parameter" preferences file and drives an exit
 * timer. A wifi toggle saves "yes" or "no". Cache size is summed from three SD card folders and
 * handed to the clear-cache screen. A seek bar snaps to 15-minute steps and starts or stops
 * MyExitTimerService, and mCodeHandler receives that service's countdown ticks and its end
 * message. initView must run before initData, because it creates mSp, mEditor and the shared
 * intent that initData uses.
 */
package com.telmetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.telmetix.activity.AboutAppActivity;
import com.telmetix.service.MyExitTimerService;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.RegisterCodeTimer;
import com.telmetix.utils.SdUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;

/**
 * 我的->设置 页面
 */
public class MySetActivity extends Activity implements View.OnClickListener {
	private ToggleButton mIsWifi;
	private ToggleButton mIsWisdom;
	private RelativeLayout mClearCache;
	private RelativeLayout mAbout;
	private RelativeLayout mRecommend;
	private ImageView mExchange;
	private SeekBar mSeekBar;
	private TextView mSaveSize;
	private ImageView mBack;
	private TextView mExitTime;

	private MyExitTimerService myExitTimerService;
	private Intent intent;
	private boolean flag = false;

	private String webUrl="http://music-share.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		ShareSDK.initSDK(this);
		// Added to the shared activity list here and removed again in onDestroy.
		CloseActivityUtils.activityList.add(this);
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mIsWifi = (ToggleButton) findViewById(R.id.togglebutton_myset_iswifi);
		mClearCache = (RelativeLayout) findViewById(R.id.relativelayout_myset_clearsave);
		mAbout = (RelativeLayout) findViewById(R.id.relativelayout_myset_about);
		mRecommend = (RelativeLayout) findViewById(R.id.relativelayout_myset_recommend);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_myset_seekbar);
		mSaveSize = (TextView) findViewById(R.id.textview_myset_savespace);
		mBack = (ImageView) findViewById(R.id.imageview_myset_back);
		mExitTime = (TextView) findViewById(R.id.textview_myset_exittime);
		// mSp and mEditor are set here and used by every listener and by the handler below.
		mSp = getSharedPreferences("parameter", MODE_PRIVATE);
		mEditor = mSp.edit();
		String isWisdom = mSp.getString("isWisdom", "no");
		String isWifi = mSp.getString("isWifi", "yes");
		boolean isService = mSp.getBoolean("isService", false);
		// The bar is restored only while a timer is marked running. seekbarTime holds minutes, so
		// a saved 30 lands on the 30 mark.
		if (isService) {
			int n = mSp.getInt("seekbarTime", 0);
			mSeekBar.setProgress(n);
		}

		// A missing key defaults to "yes", so the toggle starts checked on first run.
		if ("yes".equals(isWifi)) {
			mIsWifi.setChecked(true);
		} else {
			mIsWifi.setChecked(false);
		}
		mIsWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mEditor.putString("isWifi", "yes");
				} else {
					mEditor.putString("isWifi", "no");
				}
				mEditor.commit();
			}
		});
		// This one intent is reused for every start and stop, and its "time" extra is overwritten
		// each time.
		intent = new Intent(this, MyExitTimerService.class);
		// Registered statically, so the service posts its countdown and end messages to this
		// screen's handler.
		MyExitTimerService.setHandler(mCodeHandler);
		mClearCache.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mRecommend.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	/**
	 * 递归求取目录下文件总大小
	 * 
	 * @param file
	 * @return
	 */
	private static long getTotalSizeOfFilesInDir(final File file) {
		// A path that does not exist is not a file and has no children to list, so it adds 0
		// rather than failing.
		if (file.isFile())
			return file.length();
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	/**
	 * A folder's files summed recursively, in MB rounded to two places, e.g. 1572864 bytes gives 1.5.
	 */
	private static double sizeInMB(File dir) {
		return new BigDecimal(getTotalSizeOfFilesInDir(dir) / 1024.0 / 1024.0)
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Sizes in MB. They stay 0 when the SD card is not mounted and are passed to
	 * ClearCacheActivity on click.
	 */
	double picSize = 0, musicSize = 0, dataSize = 0;

	/**
	 * 初始化数据 显示已缓存空间大小
	 */
	private void initData() {
		if (SdUtils.isMountOk()) {
			File mFilePic = new File(SdUtils.getSdPath() + File.separator
					+ "kkPic");
			File mFileMusic = new File(SdUtils.getSdPath() + File.separator
					+ "kkMusic");
			File mFileData = new File(SdUtils.getSdPath() + File.separator
					+ "kkData");
			picSize = sizeInMB(mFilePic);
			musicSize = sizeInMB(mFileMusic);
			dataSize = sizeInMB(mFileData);

		}
		// With no SD card mounted this shows 0.0.
		mSaveSize.setText("" + (picSize + musicSize + dataSize));

		mSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Last progress seen by onProgressChanged, read when the finger lifts.
					private int n;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int time = 0;
						// Progress 0 stops the service and clears the saved remaining time.
						if (n < 7.5) {
							seekBar.setProgress(0);
							flag = false;
							mExitTime.setText("0:00");
							mEditor.putBoolean("isService", false);
						} else if (n < 22.5 && n > 7.5) {
							seekBar.setProgress(15);
							flag = true;
							time = 900;
							mEditor.putBoolean("isService", true);
						} else if (n < 37.5 && n > 22.5) {
							seekBar.setProgress(30);
							flag = true;
							time = 1800;
							mEditor.putBoolean("isService", true);
						} else if (n < 52.5 && n > 37.5) {
							seekBar.setProgress(45);
							flag = true;
							time = 2700;
							mEditor.putBoolean("isService", true);
						} else {
							// Anything from 53 upward snaps to 60, which is 3600 seconds.
							seekBar.setProgress(60);
							flag = true;
							time = 3600;
							mEditor.putBoolean("isService", true);
						}
						// Set whenever the bar is released, even at 0. The END_RUNNING branch of
						// the handler sets it back to false.
						TelmeTixApplication.getApplication().isTimerStopPlaying = true;

						intent.putExtra("time", time);
						// A positive time starts the service with that many seconds. Zero stops it
						// and resets the stored remaining time.
						if (time > 0) {
							startService(intent);
						} else {
							stopService(intent);
							mEditor.putInt("extratime", 0);
						}
						// Saved in minutes to match the bar positions, for example 2700 / 60 = 45.
						mEditor.putInt("seekbarTime", time / 60);
						mEditor.commit();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						n = seekBar.getProgress();
					}
				});
		// On reopening, a timer marked running with stored seconds left under extratime is started
		// again with those seconds.
		if (mSp.getBoolean("isService", false)) {
			if (mSp.getInt("extratime", 0) > 0) {
				intent.putExtra("time", mSp.getInt("extratime", 0));
				startService(intent);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_myset_back:
			finish();
			break;
		case R.id.relativelayout_myset_clearsave:
			// The three folder sizes travel as double extras, and this screen closes after
			// launching the next.
			Intent in = new Intent(this, ClearCacheActivity.class);
			in.putExtra("picSize", picSize);
			in.putExtra("musicSize", musicSize);
			in.putExtra("dataSize", dataSize);
			startActivity(in);
			finish();
			break;

		case R.id.relativelayout_myset_about:
			 skipActivity(AboutAppActivity.class);
			break;

		case R.id.relativelayout_myset_recommend:
			showShare();//第三方分享
		
			
		default:
			break;
		}
	}
	//第三方一键分享设置
	private void showShare() {
		// Records a custom "share" event with MobclickAgent before the panel opens.
		MobclickAgent.onEvent(this,"share");//自定义event事件---分享
		// 初始化分享的操作面板
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// title标题
		oks.setTitle("对眼猫分享");
		// text是分享文本
		oks.setText("\"对眼猫\"——一款让音乐找到你的App。戴上耳机，让对眼猫带你畅游 音乐世界，听它，就对了.");
		// 分享链接
		oks.setUrl(webUrl);
		// The same link is used as the share URL, title link and site link.
		oks.setTitleUrl(webUrl);
		oks.setSiteUrl(webUrl);
		oks.setImageUrl("http://music-share-static.example/images/share_icon.jpg");
		// 启动分享GUI
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.show(this);

	}

	/**
	 * Opens the given screen and closes this one, so Back does not return here.
	 */
	private void skipActivity(Class cla) {
		Intent intent = new Intent(this, cla);
		startActivity(intent);
		finish();
	}

	/**
	 * 显示定时退出倒计时，倒计时结束后停止定时服务并通知播放服务
	 */
	@SuppressLint("HandlerLeak")
	private Handler mCodeHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Message 1001 carries the remaining seconds as text in msg.obj. For example, 125
			// gives fen 2 and miao 5, shown as "2:05".
			if (msg.what == 1001) {
                String string = msg.obj.toString();
                int result = Integer.parseInt(string);
                int fen = result / 60;
                int miao = result % 60;

                String str;
                if (miao < 10) {
                    str = fen + ":0" + miao;
                } else {
                    str = fen + ":" + miao;
                }
                mExitTime.setText(str);
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                mEditor.putInt("seekbarTime", 0);
                mEditor.putBoolean("isService", false);
                mEditor.commit();
                stopService(intent);


                TelmeTixApplication.getApplication().isTimerStopPlaying = false;

                Intent playService = new Intent();
                playService.setClass(TelmeTixApplication.getContext(), PlayMusicService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                bundle.putInt("dex", TelmeTixApplication.getApplication().getNum());
                playService.putExtras(bundle);
                TelmeTixApplication.getContext().startService(playService);
            }
		};

	};

	/**
	 * Declared here but assigned in initView, which must run before any listener or handler
	 * touches it.
	 */
	private SharedPreferences mSp;

	private SharedPreferences.Editor mEditor;

	/**
	 * Leaves the shared activity list and stops the ShareSDK that was initialised in onCreate.
	 */
	public void onDestroy() {
		CloseActivityUtils.activityList.remove(this);
		super.onDestroy();
		ShareSDK.stopSDK();
	};

	/**
	 * MobclickAgent.onPause here pairs with MobclickAgent.onResume below, so the analytics session
	 * covers only the time this screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

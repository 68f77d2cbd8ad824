/*
 * Hosts the app's four tabs (FM, my music, player, settings) and handles what happens at startup,
 * on resume and on exit. onCreate runs info() to store first-launch defaults and, when logged in,
 * fetch the saved FM and music favourites, which are written to the local database on background
 * threads. It then runs init() to build the tabs. Each onResume routes a pending notification or a
 * WAP "collect" request to the right screen; a notification with code 3 starts a version check
 * that may show update dialogs and download an APK. Leaving through onDestroy cancels
 * notifications and the timed-play alarm, then kills the process.
 */
package com.telmetix.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmetix.fragment.SettingFragment;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CommonUtils;
import com.telmetix.widget.KKTabHost;
import com.telmetix.util.StringUtil;

import java.util.List;

public class MainActivity extends TabActivity {
	/**
	 * Public and also stored on the application by init(), so other code can switch tabs through
	 * it.
	 */
	public KKTabHost tabHost;

	private String[] tabMenu = {};
	private Intent playerIntent, fmIntent, mymusicIntent, settingIntent;
	private TabHost.TabSpec playerTabSpec, fmTabSpec, accountCenterTabSpec,
			settingTabSpec;
	private Intent[] intents = { playerIntent, fmIntent, mymusicIntent,
			settingIntent };
	private TabHost.TabSpec[] tabSpecs = { playerTabSpec, fmTabSpec,
			accountCenterTabSpec, settingTabSpec };
	private ProgressDialog prgdialog;

	/**
	 * Written by the fetch callback on the calling thread and read by saveCollectedFMListRunnable
	 * on a new thread; the runnable sees whatever list is current when it runs.
	 */
	private List<FMInfo> collectedFMInfo;
	private List<MusicInfo> collectedMusicInfo;
	private UpdateInfo updateInfo;
	private String lastVersionNum;
	/**
	 * Result of StringUtil.compareVersions for the server and installed versions; the judge
	 * methods treat any value above currentV (always 0) as "server is newer".
	 */
	private int lastV;
	private int currentV;

	/**
	 * Set only when the update info has an urgency URL; a non-empty value sends checkUpdate to
	 * emejudge, which downloads at once without asking.
	 */
	private String urgencyUrl = "";
	/**
	 * Download address for the normal and forced update paths, read later by the dialog button
	 * listeners.
	 */
	private String url = "";
	private String currentAdvertisementUrl = "";

	private TelmeTixApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// info() runs before init(), so favourites fetching starts before the tabs exist;
		// checkFromNotification relies on tabHost, which is ready because onResume comes after
		// onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = TelmeTixApplication.getInstance();
		application.registBroadcastReceiver();
		info();
		init();

	}

	/**
	 * 初始加载设置
	 */
	private void init() {
		tabHost = (KKTabHost) getTabHost();
		TelmeTixApplication.getInstance().tabHost = tabHost;
		playerIntent = new Intent(this, PlayerActivity.class);
		fmIntent = new Intent(this, FMActivity.class);
		mymusicIntent = new Intent(this, MyMusicActivity.class);
		settingIntent = new Intent(this, SettingActivity.class);
		settingIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Guards against adding duplicate tabs, since checkUpdate and the update dialogs call
		// init() again after onCreate has already built all four.
		if (tabHost.getTabCount() < 4) {
			View playerView = LayoutInflater.from(this).inflate(
					R.layout.title_tabhost_item, null);
			ImageView playerIcon = (ImageView) playerView
					.findViewById(R.id.title_tabhost_item_img);
			playerIcon
					.setBackgroundResource(R.drawable.title_player_tab);
			TextView playerName = (TextView) playerView
					.findViewById(R.id.title_tabhost_item_name);
			playerName.setText(getResources().getString(R.string.player));
			playerTabSpec = tabHost.newTabSpec("player")
					.setIndicator(playerView).setContent(playerIntent);

			View fmView = LayoutInflater.from(this).inflate(
					R.layout.title_tabhost_item, null);
			ImageView fmIcon = (ImageView) fmView
					.findViewById(R.id.title_tabhost_item_img);
			fmIcon.setBackgroundResource(R.drawable.title_fm_tab);
			TextView fmName = (TextView) fmView
					.findViewById(R.id.title_tabhost_item_name);
			fmName.setText(getResources().getString(R.string.fm));
			fmTabSpec = tabHost.newTabSpec("fm").setIndicator(fmView)
					.setContent(fmIntent);

			View mymusicView = LayoutInflater.from(this).inflate(
					R.layout.title_tabhost_item, null);
			ImageView mymusicIcon = (ImageView) mymusicView
					.findViewById(R.id.title_tabhost_item_img);
			mymusicIcon
					.setBackgroundResource(R.drawable.title_accountcenter_tab);
			TextView mymusicName = (TextView) mymusicView
					.findViewById(R.id.title_tabhost_item_name);
			mymusicName.setText(getResources().getString(R.string.my_music));
			accountCenterTabSpec = tabHost.newTabSpec("myMusic")
					.setIndicator(mymusicView).setContent(mymusicIntent);

			View settingView = LayoutInflater.from(this).inflate(
					R.layout.title_tabhost_item, null);
			ImageView settingIcon = (ImageView) settingView
					.findViewById(R.id.title_tabhost_item_img);
			settingIcon.setBackgroundResource(R.drawable.title_setting_tab);
			TextView settingName = (TextView) settingView
					.findViewById(R.id.title_tabhost_item_name);
			settingName.setText(getResources().getString(R.string.setting));
			settingTabSpec = tabHost.newTabSpec("setting")
					.setIndicator(settingView).setContent(settingIntent);

			// The add order sets the tab indices: 0 = fm, 1 = myMusic, 2 = player, 3 = setting;
			// setCurrentTab(2) elsewhere therefore means the player tab and setCurrentTab(0) the
			// FM tab.
			tabHost.addTab(fmTabSpec);
			tabHost.addTab(accountCenterTabSpec);
			tabHost.addTab(playerTabSpec);
			tabHost.addTab(settingTabSpec);
			tabHost.setOpenAnimation(true);
			tabHost.setCurrentTab(0);
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					Log.e("MainActivity", "tabId : " + tabId);
				}
			});
		}
	}

	/**
	 * 初始化系统使用的 信息配置 如 是否第一次登陆 是否登陆 等
	 */
	private void info() {
		tabMenu = new String[] { getResources().getString(R.string.fm),
				getResources().getString(R.string.my_music),
				getResources().getString(R.string.player),
				getResources().getString(R.string.setting) };
		// On first launch both the play style and the Wi-Fi setting are saved as true.
		boolean isFirstInto = CommonUtils.checkIsFirstIntoApp();
		if (isFirstInto) {
			boolean playstyle = true;
			CommonUtils.savePlayStyle(playstyle);
			boolean ifstyle = true;
			CommonUtils.saveWifiSetting(ifstyle);
		}
		// The two application flags record which favourites lists were already fetched: neither
		// fetched chains FM then music, only FM fetched fetches music, only music fetched fetches
		// FM without chaining, and both fetched does nothing.
		if (CommonUtils.checkLogin()) {
			if (!application.getCollectedFMListFlag
					&& !application.getCollectMusicListFlag) {
				getCollectedFMList(true);
			} else if (application.getCollectedFMListFlag
					&& !application.getCollectMusicListFlag) {
				getCollectedMusicList();
			} else if (!application.getCollectedFMListFlag
					&& application.getCollectMusicListFlag) {
				getCollectedFMList(false);
			}
		}
	}

	private void checkFromNotification() {
		// A position of -1 means no notification is waiting, so nothing is routed.
		if (application.currentNotificationPosition == -1) {
			return;
		}
		application.mainActivityCheckedNotification = true;
		List<NotificationInfo> list = CommonUtils.getNotification();
		// The stored position must be a valid index; for example position 3 with a list of 3
		// entries is skipped.
		if (list != null && list.size() > 0 && list.size() > TelmeTixApplication.getInstance()
				.currentNotificationPosition) {
			NotificationInfo notificationInfo = list
					.get(application.currentNotificationPosition);
			String code = notificationInfo.getCode();
			String content = notificationInfo.getContent();
			// Codes 1 and 2 only switch to the player tab and leave the position unchanged, while
			// codes 4 and 3 reset it to -1 before opening the announcement screen or starting the
			// version check.
			if ("2".equals(code)) {
				Log.e("MainActivity", "-------推荐兆赫 ： " + content);
				tabHost.setCurrentTab(2);
			} else if ("1".equals(code)) {
				Log.e("MainActivity", "-------推荐单曲 ： " + content);
				tabHost.setCurrentTab(2);
			} else if ("4".equals(code)) {
				// 公告处理
				application.currentNotificationPosition = -1;
				Intent intent = new Intent(MainActivity.this,
						NotificationActivity.class);
				startActivity(intent);
			} else if ("3".equals(code)) {
				// 检查更新处理
				application.currentNotificationPosition = -1;
				checkUpdate();
			}
		}
	}

	private void checkFromWapCollect() {
		Bundle bundle = getIntent().getExtras();
		// All three keys must be present and fromWapCollect must be true before any navigation
		// happens.
		if (bundle != null && bundle.containsKey("id")
				&& bundle.containsKey("fromWapCollect")
				&& bundle.containsKey("type")
				&& bundle.getBoolean("fromWapCollect")) {
			if (!CommonUtils.checkLogin()) {
				// The extra is left in place here, so after the user logs in the next onResume
				// sees the same request again and goes on to open the item.
				startLoginActivity();
			} else {
				// Removing the flag from the activity's intent stops later onResume calls from
				// reopening the same item; the local bundle from getExtras still holds the values
				// read below.
				getIntent().removeExtra("fromWapCollect");
				String type = bundle.getString("type");
				String id = bundle.getString("id");
				Log.e("MainActivity", "type : " + type);
				// "digital" and "mhz" both open the FM collection screen and "album" opens the
				// album screen; any other type is ignored.
				if (type.equals("digital") || type.equals("mhz")) {
					Intent intent = new Intent(this,
							CollectionFmActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("fromWapCollect", true);
					startActivity(intent);
				} else if (type.equals("album")) {
					Intent intent = new Intent(this, MusicAlbumActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("fromWapCollect", true);
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * 登陆状态下 获取收藏的电台
	 * 
	 * @param getCollectedMusicList
	 */
	private void getCollectedFMList(final boolean getCollectedMusicList) {
		KukeManager.getCollectedFMList(this, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {

					@Override
					public void refereshView(ResultInfo object) {
						// If the user logged out while the request ran, the flag is cleared and
						// nothing is saved or chained.
						if (!CommonUtils.checkLogin()) {
							application.getCollectedFMListFlag = false;
						} else {
							if (object != null && object.isSuccess()) {
								collectedFMInfo = (List<FMInfo>) object
										.getObject();
								application.getCollectedFMListFlag = true;
							} else {
								application.getCollectedFMListFlag = false;
							}
							// A successful fetch always saves, even with an empty list, which
							// clears the stored favourites; a failed fetch saves only if an
							// earlier list is still held in collectedFMInfo.
							if (collectedFMInfo != null
									&& collectedFMInfo.size() > 0
									|| application.getCollectedFMListFlag) {
								saveCollectedFMList();
							}
							// The music list is fetched only after the FM result arrives, so the
							// two requests never overlap in this chain.
							if (getCollectedMusicList) {
								// 收藏电台列表的获取加载结束后 ,获取收藏单曲列表
								getCollectedMusicList();
							}
						}
					}
				});
	}

	/**
	 * Deletes all stored FM favourites and then inserts the current list, so the table ends up as
	 * a mirror of the last list held.
	 */
	Runnable saveCollectedFMListRunnable = new Runnable() {

		@Override
		public void run() {
			// 先清除数据库的收藏电台列表
			application.getCollectedFMListDBUtils()
					.deleteAllCollectedFM();
			if (collectedFMInfo != null && collectedFMInfo.size() > 0) {
				application.getCollectedFMListDBUtils().addFMList(
						collectedFMInfo);
			}
		}
	};

	private void saveCollectedFMList() {
		new Thread(saveCollectedFMListRunnable).start();
	}

	/**
	 * 登陆状态下 获取收藏的单曲
	 */
	private void getCollectedMusicList() {
		KukeManager.getCollectedMusicList(this, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {

					@Override
					public void refereshView(ResultInfo object) {
						// Same rules as the FM callback: a logout clears the flag, and success
						// marks the list as fetched and replaces the stored copy.
						if (!CommonUtils.checkLogin()) {
							application.getCollectMusicListFlag = false;
						} else {
							if (object != null && object.isSuccess()) {
								collectedMusicInfo = (List<MusicInfo>) object
										.getObject();
								application.getCollectMusicListFlag = true;
							} else {
								application.getCollectMusicListFlag = false;
							}
							if (collectedMusicInfo != null
									&& collectedMusicInfo.size() > 0
									|| application.getCollectMusicListFlag) {
								new Thread(saveCollectedMusicListRunnable)
										.start();
							}
						}
					}
				});
	}

	/**
	 * Replaces the stored music favourites in the same delete-then-insert order as the FM
	 * runnable.
	 */
	Runnable saveCollectedMusicListRunnable = new Runnable() {

		@Override
		public void run() {
			// 先清除数据库的收藏单曲列表
			application.getCollectedMusicListDBUtils()
					.deleteAllCollectedMusic();
			if (collectedMusicInfo != null && collectedMusicInfo.size() > 0) {
				application.getCollectedMusicListDBUtils().addMusicList(
						collectedMusicInfo);
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that checkFromWapCollect in the following onResume reads
		// the new extras through getIntent().
		setIntent(intent);
		// A CLEAR_TOP intent or a return from the settings screen calls onDestroy directly, which
		// ends the process; any other new intent just shows the FM tab.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| application.resumeFromSettingActivity) {// 一定要调用setIntent(intent);
			onDestroy();
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("MainActivity", "onDestroy");
		// onExit runs first because the killProcess call below stops the process, so no cleanup
		// placed after it can run.
		onExit();
		super.onDestroy();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void onExit() {
		Log.e("MainActivity", "onExit");
		TelmeTixApplication.getInstance().cancelNotification();
		// Only when notifications were fetched successfully is one id per list index cancelled;
		// for a list of 3 that means ids 0, 1 and 2.
		if (TelmeTixApplication.getInstance().getNotificationSuccess) {
			List<NotificationInfo> notificationList = CommonUtils
					.getNotification();
			if (notificationList != null && notificationList.size() > 0) {
				for (int i = 0; i < notificationList.size(); i++) {
					TelmeTixApplication.getInstance()
							.cancelNotification(i);
				}
			}
		}

		TelmeTixApplication.getInstance().manager = null;
		// The PendingIntent has to match the one the alarm was set with (same receiver class,
		// action and request code 0) for AlarmManager.cancel to remove the timed-play alarm.
		Intent intent = new Intent(MainActivity.this, KKBroadcastReceiver.class);
		intent.setAction("com.telmetix.notification.ServiceReceiver.timingplay");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				MainActivity.this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the home screen is launched in a new task so
		// the user lands on the launcher.
		super.onBackPressed();
		Log.d("DialogActivity", "MainActivity onBack");
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 检测是否从推荐进入
		checkFromNotification();
		// 检查是否是从WAP收藏界面进入
		checkFromWapCollect();
	}

	private void checkUpdate() {
		KukeManager.getUpdateInfo(this, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				// A failed request clears both version flags and just builds the tabs; a
				// successful one marks the version as checked before parsing.
				if (object != null && object.isSuccess()) {
					application.checkedAppVersion = true;
					updateInfo = (UpdateInfo) object.getObject();
					if (updateInfo != null) {
						allversions();
						// A non-empty urgency URL goes to emejudge. Otherwise a forced update, or
						// any update that has an urgency flag, goes to compjudge with its forced
						// dialog, and only a plain optional update goes to unchedjudge. An empty
						// stripped version number in any branch skips the comparison and calls
						// init().
						if (updateInfo.isHasUrgency()) {
							urgencyUrl = updateInfo.getUrgencyUrl();
							if (TextUtils.isEmpty(urgencyUrl)) {
								if (updateInfo.isForceupdate()) {
									if (TextUtils.isEmpty(lastVersionNum)) {
										init();
									} else {
										compjudge(lastV, currentV);
									}
								} else if (!updateInfo.isForceupdate()) {
									if (TextUtils.isEmpty(lastVersionNum)) {
										init();
									} else {
										compjudge(lastV, currentV);
									}
								}
							} else {
								emejudge(lastV, currentV);
							}
						} else {
							if (updateInfo.isForceupdate()) {
								if (TextUtils.isEmpty(lastVersionNum)) {
									init();
								} else {
									compjudge(lastV, currentV);
								}
							} else if (!updateInfo.isForceupdate()) {
								if (TextUtils.isEmpty(lastVersionNum)) {
									init();
								} else {
									unchedjudge(lastV, currentV);
								}
							}

						}
					} else {
						init();
					}

				} else {
					application.checkedAppVersion = false;
					application.hasNewVersionApp = false;
					init();
				}
			}
		});

	}

	private void allversions() {
		lastVersionNum = updateInfo.getNumber();
		// Removes v, V, dots and spaces, so "v2.1.0" becomes "210" and a number of just "V"
		// becomes empty; this stripped value is used only to test for emptiness.
		if (lastVersionNum.contains("V") || lastVersionNum.contains("v")
				|| lastVersionNum.contains(" ") || lastVersionNum.contains(".")) {
			lastVersionNum = lastVersionNum.replace("v", "");
			lastVersionNum = lastVersionNum.replace(".", "");
			lastVersionNum = lastVersionNum.replace("V", "");
			lastVersionNum = lastVersionNum.replace(" ", "");
			lastVersionNum = lastVersionNum.trim();
		}

		// The comparison uses the raw server number, not the stripped one, against the installed
		// versionName.
		lastV = StringUtil.compareVersions(updateInfo.getNumber(), getVersion());
		currentV = 0;
	}

	@SuppressWarnings("deprecation")
	private String getVersion() {
		// Kept as the result if the package lookup throws NameNotFoundException.
		String versionName = "1.0.0";// 版本名
		try {
			PackageManager pm = TelmeTixApplication.getInstance()
					.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(TelmeTixApplication
					.getInstance().getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public void compjudge(int lastV, int currentV) {

		// With currentV fixed at 0, any lastV of 0 or below means no update and the tabs are
		// built; a positive value marks a new version and shows the download prompt.
		if (lastV <= currentV) {
			application.hasNewVersionApp = false;
			// 直接初始化应用
			init();
		} else {
			application.hasNewVersionApp = true;
			url = updateInfo.getUrl();
			ForceVersionsNewsDialog();
		}
	}

	public void emejudge(int lastV, int currentV) {

		if (lastV <= currentV) {
			application.hasNewVersionApp = false;
			// 直接初始化应用
			init();
		} else {
			application.hasNewVersionApp = true;
			// The urgent path starts the download before showing the progress spinner, without
			// asking the user.
			DownloadAPKTask downloadapk = new DownloadAPKTask(this, urgencyUrl);
			downloadapk.execute(urgencyUrl);
			newsDialog();
		}
	}

	void unchedjudge(int lastV, int currentV) {
		if (lastV <= currentV) {
			application.hasNewVersionApp = false;
			// 直接初始化应用
			init();
		} else {
			application.hasNewVersionApp = true;
			url = updateInfo.getUrl();
			VersionsNewsDialog();
		}
	}

	public void newsDialog() {
		// Replaces the prgdialog reference, so after the forced dialog's button runs, prgdialog
		// points at this spinner.
		prgdialog = new ProgressDialog(this);
		prgdialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setMessage(getResources().getString(
				R.string.updating_tingting));
		prgdialog.setProgress(0);
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		prgdialog.show();
	}

	public void ForceVersionsNewsDialog() {
		prgdialog = new ProgressDialog(this);
		prgdialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setTitle("更新提示");
		prgdialog.setMessage("当前有新版本发布,请点击确定按钮下载....");
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		// The single button starts the download from url, closes this dialog and shows the
		// progress spinner; the dialog is cancelable, so back can still dismiss it without
		// downloading.
		prgdialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DownloadAPKTask downloadapk = new DownloadAPKTask(
						MainActivity.this, url);
				downloadapk.execute(url);
				prgdialog.cancel();
				newsDialog();
			}
		});
		prgdialog.show();
	}

	public void VersionsNewsDialog() {

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								init();
								dialog.cancel();
							}
						})
				.setNeutralButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DownloadAPKTask downloadapk = new DownloadAPKTask(
										MainActivity.this, url);
								downloadapk.execute(url);
								dialog.cancel();
								newsDialog();
							}

						}).show();
	}

	public void installAPK(String result) {
		// The file is handed to the installer only if SettingFragment.isSignedAsThisApp accepts
		// the path; otherwise the method returns silently.
		if (!SettingFragment.isSignedAsThisApp(this, result)) {
			return;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + result),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	private void startLoginActivity() {
		Intent loginIntent = new Intent(this, KukeLoginActivity.class);
		startActivity(loginIntent);
	}

}

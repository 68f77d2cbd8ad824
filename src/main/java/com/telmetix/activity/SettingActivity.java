/*
 * Settings screen that shows the signed-in user's name and avatar, toggles the Wi-Fi-only and
 * timed-stop options, may fetch notification info, checks for updates and exits the app. onCreate
 * binds the views, fills them through info() and wires the listeners. onResume runs info() again,
 * so the screen reflects changes made in other screens. A stop time picked in the widget passes
 * through setStopPlayTime to setStopPlayNotification. That method saves it, restarts the
 * application countdown, arms an AlarmManager broadcast and starts a one-second Timer whose ticks
 * reach the UI Handler. Update checks pass from checkUpdate through allversions to one of three
 * judge methods, which choose a dialog and may start DownloadAPKTask, while flags on the
 * application object keep update and notification results across visits.
 */
package com.telmetix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telmetix.fragment.SettingFragment;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.data.User;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.ImageUtil;
import com.telmetix.util.TimeFormatUtils;
import com.telmetix.widget.CloseTimeWidget;
import com.telmetix.widget.KKSwitchButton;
import com.telmetix.widget.RoundImageView;
import com.telmetix.util.StringUtil;
import com.milara.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Message code posted by the Timer task once per second; handleMessage only reacts to this
	 * value.
	 */
	public static final int REFRESH_STOP_TIME = 0;	//刷新播放剩余时间
	private RoundImageView userImg;
	private TextView userNameText;
	private KKSwitchButton wifiBtn, stopTimeBtn;
	private TextView stopTimeText;	//定时关闭时间
	private RelativeLayout setStopTimeWidgetLayout;
	private ImageView setStopTimeLine;
	private CloseTimeWidget stopTimeWidget;		//定时关闭选择条
	private ImageView newVersionImg;	//是否有新版本标识
	private RelativeLayout bindAccountLayout, feedbackLayout,
						   recommendAppLayout, checkUpdateLayout,
						   aboutAppLayout, notificationLayout;
	private ImageView notificationNewImg;
	private Button quitBtn;
	/**
	 * Compared against lastV in the judge methods; allversions resets it to 0 on every update
	 * check.
	 */
	private int currentV;
	/**
	 * Result of StringUtil.compareVersions on the server and installed version names, or 0 when
	 * the cleaned server number is empty.
	 */
	private int lastV;
	/**
	 * Server version number with v, V, dots and spaces stripped; checkUpdate only tests whether it
	 * is empty.
	 */
	private String lastVersionNum;
	/**
	 * Download address for an urgent update; a non-empty value sends checkUpdate to emejudge,
	 * which downloads without asking.
	 */
	private String urgencyUrl = "";
	/**
	 * Download address used by the forced and optional update dialogs, set just before either is
	 * shown.
	 */
	private String url = "";
	/**
	 * Refers to whichever progress dialog was created last; ForceVersionsNewsDialog's button
	 * cancels the one it refers to before newsDialog replaces it.
	 */
	private ProgressDialog prgdialog;
	/**
	 * Timer and task that drive the one-second countdown refresh; showTimeView cancels the old
	 * timer before making a new one, and both are dropped when the display reaches 0:00 or the
	 * stop time changes.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Last reply from the update service, read by allversions and by the judge methods.
	 */
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Views must be bound before info() fills them and before addListener attaches to them.
		setupView();
		info();
		addListener();
	}
	
	private void setupView() {
		userImg = (RoundImageView) findViewById(R.id.setting_user_img);
		userNameText = (TextView) findViewById(R.id.setting_user_name);
		wifiBtn = (KKSwitchButton) findViewById(R.id.setting_only_use_wifi_btn);
		stopTimeBtn = (KKSwitchButton) findViewById(R.id.setting_set_stop_time_btn);
		stopTimeText = (TextView) findViewById(R.id.setting_set_stop_time_text);
		setStopTimeWidgetLayout = (RelativeLayout) findViewById(R.id.setting_set_stop_time_item_layout);
		stopTimeWidget = (CloseTimeWidget) findViewById(R.id.setting_stop_time_widget);
		setStopTimeLine = (ImageView) findViewById(R.id.setting_set_stop_time_item_line);
		newVersionImg = (ImageView) findViewById(R.id.setting_new_version_img);
		bindAccountLayout = (RelativeLayout) findViewById(R.id.setting_bind_account_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback_layout);
		recommendAppLayout = (RelativeLayout) findViewById(R.id.setting_recommend_app_layout);
        notificationLayout = (RelativeLayout) findViewById(R.id.setting_notification_layout);
        notificationNewImg = (ImageView) findViewById(R.id.setting_notification_new_img);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.setting_check_update_layout);
		aboutAppLayout = (RelativeLayout) findViewById(R.id.setting_about_app_layout);
		quitBtn = (Button) findViewById(R.id.setting_quit_app);

		// Paints the Wi-Fi label text with a vertical gradient running from the top of the text to
		// one text size down; CLAMP keeps the end color for anything below that.
		TextView setting_wifi = (TextView) findViewById(R.id.setting_wifi);
		int colorStart = getResources().getColor(R.color.blue_color_start);
		int colorEnd = getResources().getColor(R.color.blue_color_end);
		Shader shader = new LinearGradient(0,0,0,setting_wifi.getTextSize(),colorStart,colorEnd, Shader.TileMode.CLAMP);
		setting_wifi.getPaint().setShader(shader);
		
		// The stop-time switch starts off and the picker hidden; info() can still show the
		// countdown text on its own if a saved stop time is active.
		stopTimeBtn.setChecked(false);
		hideSetStopTimeLayout();
	}
	
	/**
	 * Fills the screen from stored state; it is called from onCreate and again from every
	 * onResume, so it has to tolerate running repeatedly.
	 */
	private void info() {
		StatService.onEvent(SettingActivity.this, "Setting", "androidmarket",
				1);
		// A logged-in user gets a nickname and avatar; a photo value starting with http is loaded
		// as is, and any other non-empty value is prefixed with URLConstant.IMAGEBASE. If
		// getRoundedBitmap returns null, the default image is set as the background instead.
		if (CommonUtils.checkLogin()) {
			User user = CommonUtils.getUserInfo();
			if (user != null && !TextUtils.isEmpty(user.getUnickname())) {
				userNameText.setText(user.getUnickname());
			}
			if (user != null && !TextUtils.isEmpty(user.getUphoto())
					&& user.getUphoto().startsWith("http")) {
				Bitmap bitmap = imageLoader.loadImage(userImg,
						user.getUphoto(), 1);
				bitmap = ImageUtil.getRoundedBitmap(bitmap,
						getResources().getColor(R.color.stroke));
				if (bitmap != null) {
					userImg.setImageBitmap(bitmap);
				} else {
					userImg.setBackgroundResource(R.drawable.user_default_img);
				}
			} else if (user != null && !TextUtils.isEmpty(user.getUphoto())
					&& !user.getUphoto().startsWith("http")) {
				String url = URLConstant.IMAGEBASE + user.getUphoto();
				Bitmap bitmap = imageLoader.loadImage(userImg, url, 1);
				bitmap = ImageUtil.getRoundedBitmap(bitmap,
						getResources().getColor(R.color.stroke));
				if (bitmap != null) {
					userImg.setImageBitmap(bitmap);
				} else {
					userImg.setBackgroundResource(R.drawable.user_default_img);
				}
			}
		} else {
			// When logged out, the default image is used both as content and as background and the
			// name is emptied, which overwrites whatever an earlier login left on screen.
			userImg.setImageDrawable(getResources().getDrawable(R.drawable.user_default_img));
			userImg.setBackgroundResource(R.drawable.user_default_img);
			userNameText.setText("");
		}
		
		boolean flag = CommonUtils.getWifiSetting();
		wifiBtn.setChecked(flag);
		// The new-version dot appears only after a successful check found a newer version;
		// checkUpdate and the judge methods write both flags.
		if(application.checkedAppVersion && application.hasNewVersionApp){
			newVersionImg.setVisibility(View.VISIBLE);
		}else{
			newVersionImg.setVisibility(View.GONE);
		}
		// Any saved stop time other than "off" means a countdown is active, so the ticking text is
		// restarted.
		if(!CommonUtils.getStopPlayTime().equals("off")){
			showTimeView();
		}
		
		// Notifications are requested only while no earlier request has succeeded; after a
		// success, the cached hasNewNotifications flag decides the badge without a network call.
		if(application.getNotificationSuccess && application.hasNewNotifications){
			notificationNewImg.setVisibility(View.VISIBLE);
		}else if(application.getNotificationSuccess && !application.hasNewNotifications){
			notificationNewImg.setVisibility(View.GONE);
		}else if(!application.getNotificationSuccess){
			getNotifications();
		}
	}
	
	private void addListener() {

		// The Wi-Fi-only choice is saved at once on every toggle.
		wifiBtn.setOnChangedListener(new KKSwitchButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				CommonUtils.saveWifiSetting(checkState);
			}
		});
		
		// Turning the switch on only opens the picker; turning it off hides the picker and cancels
		// any running stop time.
		stopTimeBtn.setOnChangedListener(new KKSwitchButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				Log.e("SettingActivity", "stopTimeBtn : " + checkState);
				changeSetStopTimeWidgetState(checkState);
			}
		});
		
		// The picker reports the chosen time string, which is applied at once; the seek bar
		// callback is left empty here.
		stopTimeWidget.setCallBack(new CloseTimeWidget.CloseTimeWidgetCallback() {
			
			@Override
			public void getTime(String time) {
				Log.e("SettingActivity", "time : " + time);
				setStopPlayTime(time);
			}
			
			@Override
			public void setSeekBar(SeekBar seekBar,
					int time) {
			}
		});
		
		// All the clickable rows share one listener that dispatches on view id.
		userImg.setOnClickListener(listener);
		bindAccountLayout.setOnClickListener(listener);
		feedbackLayout.setOnClickListener(listener);
		recommendAppLayout.setOnClickListener(listener);
		notificationLayout.setOnClickListener(listener);
		checkUpdateLayout.setOnClickListener(listener);
		aboutAppLayout.setOnClickListener(listener);
		quitBtn.setOnClickListener(listener);
	}

    /**
     * Asks the server for notifications newer than the last one stored locally, then updates the
     * badge and the shared flags from the reply.
     */
    private void getNotifications() {
        List<NotificationInfo> notification = CommonUtils.getNotification();
        // With no stored notifications, the query starts from this epoch string, so it asks for
        // everything available.
        String startTime = "1970-1-1 00:00:00";
        if (notification != null && notification.size() > 0) {
            // The last stored entry's curTime is parsed as a long and formatted by getYMDHMS to
            // become the lower bound of the query.
            startTime = TimeFormatUtils.getYMDHMS(Long.valueOf(notification
                    .get((notification.size() - 1)).getCurTime()));
        }
        String[] params;
        // The params are {uid, startTime} when logged in and {"", startTime} otherwise.
        if (CommonUtils.checkLogin()) {
            params = new String[] { CommonUtils.getUserInfo().getUid(), startTime};
        } else {
            params = new String[] { "", startTime };
        }

        KukeManager.getNotifications(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

            @Override
            public void refereshView(ResultInfo object) {
                if (object != null && object.isSuccess()) {
                    application.getNotificationSuccess = true;
                    List<NotificationInfo> infoList = (List<NotificationInfo>) object.getObject();
                    if (infoList != null && infoList.size() > 0) {
                        application.hasNewNotifications = true;
                        CommonUtils.saveNotification(infoList);
                        notificationNewImg.setVisibility(View.VISIBLE);
                    } else {
                        application.hasNewNotifications = false;
                        notificationNewImg.setVisibility(View.GONE);
                    }
                } else {
                    application.getNotificationSuccess = false;
                    application.hasNewNotifications = false;
                    notificationNewImg.setVisibility(View.GONE);
                }
            }
        });
    }

	
	/**
	 * The profile and bind-account rows open the login screen when nobody is logged in;
	 * startActivity(intent, false) is BaseActivity's two-argument form.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_user_img:
				StatService.onEvent(SettingActivity.this, "UserImg",
						"androidmarket", 1);
				if (CommonUtils.checkLogin()) {
					Intent accountIntent = new Intent(SettingActivity.this,
							AccountCenterActivity.class);
					startActivity(accountIntent, false);
				} else {
					Intent intent = new Intent(SettingActivity.this,
							KukeLoginActivity.class);
					startActivity(intent, false);
				}
				break;
			case R.id.setting_bind_account_layout:
				if (CommonUtils.checkLogin()) {
					Intent accountIntent = new Intent(SettingActivity.this,
							BindAccountActivity.class);
					startActivity(accountIntent, false);
				} else {
					Intent loginIntent = new Intent(SettingActivity.this,
							KukeLoginActivity.class);
					startActivity(loginIntent, false);
				}
				break;
			case R.id.setting_feedback_layout:
				Intent feedbackIntent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(feedbackIntent, false);
				break;
			case R.id.setting_recommend_app_layout:
				Intent recommendIntent = new Intent(SettingActivity.this,
						RecommendAppActivity.class);
				startActivity(recommendIntent, false);
				break;
			case R.id.setting_notification_layout:
				Intent notificationIntent = new Intent(SettingActivity.this,
						NotificationActivity.class);
				startActivity(notificationIntent, false);
				break;
			case R.id.setting_check_update_layout:
				checkUpdate();
				break;
			case R.id.setting_about_app_layout:
				Intent aboutIntent = new Intent(SettingActivity.this,
						AboutAppActivity.class);
				startActivity(aboutIntent, false);
				break;
			case R.id.setting_quit_app:
				quitApp();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 定时关闭
	 */
	private void changeSetStopTimeWidgetState(boolean flag){
		// True shows the picker. False hides it and applies "off", which hides the text, resets
		// the picker and cancels the timers and the alarm.
		if(flag){
			showSetStopTimeLayout();
		}else{
			hideSetStopTimeLayout();
			setStopPlayTime("off");
		}
	}
	
	/**
	 * Each opening resets the picker to "off", so it never shows an earlier choice; a running
	 * countdown keeps going until a new time is picked.
	 */
	private void showSetStopTimeLayout(){
		StatService.onEvent(SettingActivity.this, "SetStopPlay", "androidmarket", 1);
		stopTimeWidget.setChoosedTime("off");
		setStopTimeWidgetLayout.setVisibility(View.VISIBLE);
		setStopTimeLine.setVisibility(View.VISIBLE);
	}
	
	private void hideSetStopTimeLayout(){
		setStopTimeWidgetLayout.setVisibility(View.GONE);
		setStopTimeLine.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the chosen stop time through the switch and the text, then calls
	 * setStopPlayNotification, which reads the picker's choice rather than this argument; for
	 * "off", the picker is reset before that read.
	 */
	private void setStopPlayTime(String choosedTime){
		if(choosedTime.equals("off")){
			stopTimeText.setVisibility(View.GONE);
			stopTimeWidget.setChoosedTime("off");
		}else{
			// A real time turns the switch on and shows the countdown text.
			stopTimeBtn.setChecked(true);
			stopTimeText.setVisibility(View.VISIBLE);
		}
		setStopPlayNotification();
	}
	
	/**
	 * 退出软件
	 */
	private void quitApp(){
		// Stops playback if an engine exists, closes the three database helpers, then returns to
		// MainActivity; CLEAR_TOP removes the activities above an existing MainActivity in the
		// task, and finish() ends this one.
		if(TelmeTixApplication.getInstance().getPlayerEngineInterface() != null)
			TelmeTixApplication.getInstance().getPlayerEngineInterface().stop();
		application.getCollectedFMListDBUtils().closeDB();
		application.getCollectedMusicListDBUtils().closeDB();
		application.getDownloadDBUtils().closeDB();
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 检查更新
	 */
	private void checkUpdate(){
		// Chooses a path from the reply. An urgent update with a non-empty urgencyUrl goes to
		// emejudge, and an urgent update without one, or a forced update, goes to compjudge. An
		// optional update goes to unchedjudge. An empty version number, a null UpdateInfo or a
		// failed request each end in the one-button dialog, and a failure also clears both version
		// flags.
		KukeManager.getUpdateInfo(this, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					application.checkedAppVersion = true;
					updateInfo = (UpdateInfo) object.getObject();
					if (updateInfo != null) {
						allversions();
						if (updateInfo.isHasUrgency()) {
							urgencyUrl= updateInfo.getUrgencyUrl();
							if (TextUtils.isEmpty(urgencyUrl)) {
								if (updateInfo.isForceupdate()) {
									if (TextUtils.isEmpty(lastVersionNum)) {
										showOneBtnDialog();
									} else {
										compjudge(lastV, currentV);
									}
								} else if (updateInfo.isForceupdate() == false) {
									if (TextUtils.isEmpty(lastVersionNum)) {
										showOneBtnDialog();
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
									showOneBtnDialog();
								} else {
									compjudge(lastV, currentV);
								}
							} else if (updateInfo.isForceupdate() == false) {
								if (TextUtils.isEmpty(lastVersionNum)) {
									showOneBtnDialog();
								} else {
									unchedjudge(lastV, currentV);
								}
							}
						}
					} else {
						showOneBtnDialog();
					}
				} else {
					application.checkedAppVersion = false;
					application.hasNewVersionApp = false;
					showOneBtnDialog();
				}
			}
		});
	}
	
	/**
	 * 将最新版本号和当前版本号转换为数字
	 */
	private void allversions() {
		// Example: "V 1.2.3" becomes "123". Only the emptiness of this cleaned string is used,
		// because the comparison below receives the unmodified number.
		lastVersionNum = updateInfo.getNumber();
		if (lastVersionNum != null && (lastVersionNum.contains("V") || lastVersionNum.contains("v")
				|| lastVersionNum.contains(" ") || lastVersionNum.contains("."))) {
			lastVersionNum = lastVersionNum.replace("v", "");
			lastVersionNum = lastVersionNum.replace(".", "");
			lastVersionNum = lastVersionNum.replace("V", "");
			lastVersionNum = lastVersionNum.replace(" ", "");
			lastVersionNum = lastVersionNum.trim();
		}
		// 版本号为空时由调用方提示无新版本
		lastV = TextUtils.isEmpty(lastVersionNum) ? 0 : StringUtil.compareVersions(updateInfo.getNumber(), getVersion());
		// lastV is the sign of the segment-wise comparison, so a newer server version gives
		// lastV > currentV.
		currentV = 0;
	}
	
	/**
	 * 获取版本名称
	 */
	private String getVersion() {
		// Returned when the package lookup fails, so the comparison still gets a version name.
		String version = "1.0.0";
		try {
			PackageManager packageManager = TelmeTixApplication.getInstance()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					TelmeTixApplication.getInstance().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 强制更新 有新版本
	 */
	public void compjudge(int lastV, int currentV) {
		// All three judge methods share this test: lastV not above currentV means no newer
		// version, so the flag is cleared and the one-button dialog shown. Here a newer version
		// stores the normal download url and shows a prompt whose button starts the download.
		if (lastV <= currentV) {
			//没有新版本
			application.hasNewVersionApp = false;
			showOneBtnDialog();
		} else {
			application.hasNewVersionApp = true;
			url = updateInfo.getUrl();
			ForceVersionsNewsDialog();
		}
	}
	
	/**
	 * 紧急更新 有新版本
	 */
	public void emejudge(int lastV, int currentV) {
		// Unlike the other two judges, a newer urgent version starts DownloadAPKTask on urgencyUrl
		// at once, without a prompt, and only shows the spinner.
		if (lastV <= currentV) {
			//没有新版本
			application.hasNewVersionApp = false;
			showOneBtnDialog();
		} else {
			application.hasNewVersionApp = true;
			new DownloadAPKTask(this, urgencyUrl).execute(urgencyUrl);
			newsDialog();
		}
	}
	
	/**
	 * 非强制更新 有新版本
	 */
	void unchedjudge(int lastV, int currentV) {
		// A newer optional version stores url and lets the user decide in a two-button dialog.
		if (lastV <= currentV) {
			//没有新版本
			application.hasNewVersionApp = false;
			showOneBtnDialog();
		} else {
			application.hasNewVersionApp = true;
			url = updateInfo.getUrl();
			VersionsNewsDialog();
		}
	}

	// 下载提示
	public void newsDialog() {
		// Spinner shown while DownloadAPKTask runs; it replaces the prgdialog reference, and the
		// user can cancel it.
		prgdialog = new ProgressDialog(this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setMessage(getResources().getString(R.string.updating_tingting));
		prgdialog.setProgress(0);
		prgdialog.setIndeterminate(false);// 进度是否明确
		prgdialog.setCancelable(true);
		prgdialog.show();
	}

	// 下载提示
	public void ForceVersionsNewsDialog() {
		// A ProgressDialog used as a one-button prompt; url must already be set, because the
		// button reads the field only when pressed.
		prgdialog = new ProgressDialog(this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setTitle("更新提示");
		prgdialog.setMessage("当前有新版本发布,请点击确定按钮下载....");
		prgdialog.setIndeterminate(false);// 进度是否明确
		prgdialog.setCancelable(true);
		// Confirming downloads the APK and replaces this prompt with the spinner shown by newsDialog.
		prgdialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DownloadAPKTask(SettingActivity.this, url).execute(url);
				prgdialog.cancel();
				newsDialog();
			}
		});
		prgdialog.show();
	}

	// 下载提示
	public void VersionsNewsDialog() {
		// The right button downloads from url and shows the spinner; the left button does nothing
		// in this listener.
		DialogUtils.showUpdateTwoBtnDialog(this, new DialogUtils.DialogUpdateTwoBtnOnClickListener() {

            @Override
            public void OnDialogRightButtonClick(View rightBtnView) {
                new DownloadAPKTask(SettingActivity.this, url).execute(url);
                newsDialog();
            }

            @Override
            public void OnDialogLeftButtonClick(View leftBtnView) {
                
            }
        });
	}

	// 安装APK
	public void installAPK(String result) {
		if (!SettingFragment.isSignedAsThisApp(this, result)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + result),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Single-button update dialog from DialogUtils, used for every no-update, empty-number and
	 * failed-check outcome.
	 */
	private void showOneBtnDialog() {
		DialogUtils.showUpdateOneBtnDialog(SettingActivity.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// info() runs again so that login, Wi-Fi, badge and countdown changes made elsewhere
		// appear on return.
		info();
	}
	
	/*
	 * 设置定时关闭
	 */
	private void setStopPlayNotification(){
		// Compares the picker's choice with the saved one; when they are equal nothing changes, so
		// picking the same time again does not restart the countdown.
		String stopTime = stopTimeWidget.getChoosedTime();
		String spStopTime = CommonUtils.getStopPlayTime();
		if(stopTime.equals(spStopTime)){
			//本地已有时间设置 不需要重新设置
		}else{
			// The earlier choice's timer, application countdown and alarm are torn down before
			// saving, so they do not keep running alongside the new one.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(timerTask != null){
				timerTask = null;
			}
			application.cancelStopPlayTimer();	//取消计时
			cancelStopPlayBroadcast();	//取消广播
			CommonUtils.saveStopPlayTime(stopTime);	//保存在本地
			// R.string.off holds the literal "off" that setStopPlayTime and info() compare against.
			if(!stopTime.equals(getResources().getString(R.string.off))){
				// The minutes are the text before the R.string.minute suffix. Example: 30 followed
				// by that suffix gives stopMinute "30", time 1800 seconds, application.minute 30
				// and second 0, and an alarm 1800 seconds from now.
				String stopMinute = stopTime.split(getResources().getString(R.string.minute))[0];
				//分钟转换为秒
				int time = Integer.valueOf(stopMinute) * 60;
				application.minute = Integer.valueOf(stopMinute);
				application.second = 0;
				application.startStopPlayTimer();
				showTimeView();
				setStopPlayBroadcast(time);	//发送广播
				Log.e("SettingActivity", stopMinute + " --- " + time);
			}else{
				//关闭
				stopTimeText.setVisibility(View.GONE);
				cancelStopPlayBroadcast();
				application.cancelStopPlayTimer();
			}
		}
	}
	
	/**
	 * Restarts the display ticker: cancels any old Timer, shows the current minute:second without
	 * padding, then schedules a task at delay 0 and every 1000 ms; the first tick replaces the
	 * text with the padded form.
	 */
	private void showTimeView(){
		if(timer != null){
			timer.cancel();
		}
		stopTimeText.setVisibility(View.VISIBLE);
		stopTimeText.setText(new StringBuilder().append(application.minute).append(":").append(application.second));
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the view update goes through
				// the handler instead of touching stopTimeText here.
				Message msg = new Message();
				msg.what = REFRESH_STOP_TIME;
				handler.sendMessage(msg);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Created on the main thread along with the activity; it only formats application.minute and
	 * application.second as mm:ss and never changes them. Examples: 0 and 45 give "00:45", 5 and 7
	 * give "05:07", 12 and 0 give "12:00". At 0:00 it hides the text and stops the Timer.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_STOP_TIME:
					if(application.minute == 0){
						if (application.second == 0) {
							stopTimeText.setText("");
							stopTimeText.setVisibility(View.GONE);
							if(timer != null){
								timer.cancel();
								timer = null;
							}
							if(timerTask != null){
								timerTask = null;
							}
						} else if (application.second >= 10) {
							stopTimeText.setText(
									new StringBuilder().append("0")
											.append(application.minute).append(":")
											.append(application.second));
						} else {
							stopTimeText.setText(
									new StringBuilder().append("0")
											.append(application.minute).append(":0")
											.append(application.second));
						}
					}else{
						if (application.second == 0){
							if (application.minute >= 10){
								stopTimeText.setText(
										new StringBuilder().append(application.minute)
												.append(":0").append(application.second));
							}else{
								stopTimeText.setText(
										new StringBuilder().append("0")
												.append( application.minute ).append(":0")
												.append( application.second));
							}
						} else if (application.second >= 10) {
							if (application.minute >= 10) {
								stopTimeText.setText(new StringBuilder().append(application.minute)
										.append(":").append(application.second));
							} else {
								stopTimeText.setText(new StringBuilder().append("0")
												.append(application.minute).append(":")
												.append(application.second));
							}
						} else {
							if (application.minute >= 10){
								stopTimeText.setText(new StringBuilder().append(application.minute)
														.append(":0").append(application.second));
							} else{
								stopTimeText.setText(new StringBuilder().append("0")
														.append(application.minute).append(":0")
														.append(application.second));
							}
						}
					}
					break;

				default:
					break;
			}
		}
	};
	
	/*
	 * ****************************************** 
	 * 定时关闭
	 * ****************************************** 
	 */
	public void setStopPlayBroadcast(int time) {
		// Built exactly like the one in cancelStopPlayBroadcast, with the same component, action
		// and request code 0, so cancel there matches and removes the alarm set here.
		Intent intent = new Intent(SettingActivity.this,
				KKBroadcastReceiver.class);
		intent.setAction("com.telmetix.notification.ServiceReceiver.stopplay");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingActivity.this,
				0, intent, 0);

		// Fires at wall-clock time now plus time seconds and wakes the device; for example, 1800
		// fires thirty minutes later. A set with a matching PendingIntent replaces any earlier
		// alarm.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, time);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
	}

	public void cancelStopPlayBroadcast() {
		Intent intent = new Intent(SettingActivity.this,
				KKBroadcastReceiver.class);
		intent.setAction("com.telmetix.notification.ServiceReceiver.stopplay");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingActivity.this,
				0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	@Override
	public void onBackPressed() {
		// While music plays, the left button quits and the right button ("后台播放") goes to the home
		// screen with playback continuing. Otherwise playback is paused first and quitting is on
		// the right button, so the two dialogs place the buttons differently.
		if(TelmeTixApplication.getInstance().getPlayerEngineInterface().isPlaying()){
			DialogUtils.OnTwoButtonDialog(this, "提示", "音乐正在播放，是否确定退出？", "退出", "后台播放", new DialogUtils.OnCommonTwoButtonClickListener() {
				
				@Override
				public void onRightButtonClick() {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}
				
				@Override
				public void onLeftButtonClick() {
					quitApp();
				}
			}).show();
		}else{
			application.getPlayerEngineInterface().pause();
			DialogUtils.OnTwoButtonDialog(this, "提示", "是否确定退出？", "取消", "退出", new DialogUtils.OnCommonTwoButtonClickListener() {
				
				@Override
				public void onRightButtonClick() {
					quitApp();
				}
				
				@Override
				public void onLeftButtonClick() {
					
				}
			}).show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume in onResume for the statistics page tracking.
		StatService.onPause(this);
	}
	
}

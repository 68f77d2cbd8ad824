/*
 * Runs the launch screen. It sets up analytics and collects device info, resets the play position
 * when nothing is playing, then goes to the guide on a first launch or to the main screen after a
 * 2-second delay. An update-check path fetches update info, derives a version comparison in
 * allversions, and picks a judge method. Each judge either continues startup through init or flags
 * a new version and prompts for or starts an APK download. startActivity always finishes this
 * screen, so back does not return to it.
 */
package com.telmetix.activity.cat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmetix.fragment.SettingFragment;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.UpdateInfo;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private String lastVersionNum;
	/**
	 * Result of comparing the server version with the installed one; the judge methods treat it as
	 * newer only when it is above currentV, which allversions sets to 0.
	 */
	private int lastV;
	private int currentV;
	private UpdateInfo updateInfo;
	/**
	 * Download address for urgent releases; a non-empty value sends the check to emejudge.
	 */
	private String urgencyUrl = "";
	private String url = "";
	private ProgressDialog prgdialog;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Turns off the analytics automatic activity tracking, so pages are reported only through
		// explicit calls.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		WelcomeActivity.getDeviceInfo(this);
		init();
		// When the player is idle, the playlist position starts again at the first song.
		if(!TelmeTixApplication.getInstance().getPlayerEngineInterface().isPlaying()){
			TelmeTixApplication.getInstance().currentPlayMusicPosition=0;
		}
	}

    /**
     * 获取设备信息，包括 device_id MAC地址--》json
     */
    public static String getDeviceInfo(Context context) {
        // Builds JSON with "mac" and "device_id"; the id falls back from the telephony id to the
        // Wi-Fi MAC and then to ANDROID_ID, e.g. no telephony id and a MAC present gives a
        // device_id equal to the MAC.
        try{
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached only when an exception was thrown, such as a missing permission, so callers get
        // null instead of JSON.
        return null;

    }

	private void init() {
		checkIsFirstIntoApp();
	}
	
	/**
	 * A first launch goes straight to the guide. Later launches hold the splash for 2 s with a
	 * delayed message, then open the main screen through mHandler.
	 */
	public void checkIsFirstIntoApp(){
		
		if(CommonUtils.checkIsFirstIntoApp()){
			startActivity(GuideActivity.class);
		}else{
				// Message 0 is removed in onDestroy, so leaving within the 2 s does not open the
				// main screen.
				mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startActivity(MainFragmentActivity.class);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Finishes the launch screen after starting the target, so it is removed from the back stack.
	 */
	private void startActivity(Class activityClass){
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Branches: an urgent release with a URL goes to emejudge; otherwise an empty version number
	 * resumes startup; a non-forced, non-urgent release uses the optional prompt (unchedjudge);
	 * all other cases use the forced prompt (compjudge).
	 */
	private void checkUpdate() {
		
		KukeManager.getUpdateInfo(this, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				// On failure or a null result both version flags are cleared and startup
				// continues.
				if(object != null && object.isSuccess()){
					application.checkedAppVersion = true;
					updateInfo = (UpdateInfo) object.getObject();
					if (updateInfo != null) {
						allversions();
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
				}else{
					application.checkedAppVersion = false;
					application.hasNewVersionApp = false;
					init();
				}
			}
		});
	}

	/**
	 * Compares both versions segment by segment; lastV is the sign of that comparison and
	 * currentV is 0.
	 */
	private void allversions() {

		lastVersionNum = updateInfo.getNumber();
		// Strips "v", "V", "." and spaces, e.g. "V1.2.3" becomes "123"; this stripped value is
		// used only for the emptiness checks, while the raw number goes to the comparison.
		if(lastVersionNum.contains("V")||lastVersionNum.contains("v")||lastVersionNum.contains(" ")||lastVersionNum.contains(".")){
			lastVersionNum=lastVersionNum.replace("v", "");
			lastVersionNum=lastVersionNum.replace(".", "");
			lastVersionNum=lastVersionNum.replace("V", "");
			lastVersionNum=lastVersionNum.replace(" ", "");
			lastVersionNum=lastVersionNum.trim();
		}

		lastV = StringUtil.compareVersions(updateInfo.getNumber(), getVersion());

		currentV = 0;
	}

	private String getVersion() {
		// Returned when the package lookup fails.
		String version = "1.0.0";
		try {
			PackageManager packageManager = TelmeTixApplication.getInstance().getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(TelmeTixApplication.getInstance().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void compjudge(int lastV, int currentV) {
		// A server version that is not newer continues startup; a newer one shows a prompt whose
		// only button starts the download.
		if (lastV <= currentV) {
			application.hasNewVersionApp = false;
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
			init();
		} else {
			application.hasNewVersionApp = true;
			// The urgent release begins downloading at once, without asking, and a spinner is
			// shown.
			DownloadAPKTask task = new DownloadAPKTask(WelcomeActivity.this,
					urgencyUrl);
			task.execute(urgencyUrl);
			newsDialog();
		}
	}

	void unchedjudge(int lastV, int currentV) {

		if (lastV <= currentV) {
			application.hasNewVersionApp = false;
			init();
		} else {
			application.hasNewVersionApp = true;
			url = updateInfo.getUrl();
			VersionsNewsDialog();
		}
	}

	public void newsDialog() {
		prgdialog = new ProgressDialog(WelcomeActivity.this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setMessage(getResources().getString(R.string.updating_tingting));
		prgdialog.setProgress(0);
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		prgdialog.show();
	}

	public void ForceVersionsNewsDialog() {
		prgdialog = new ProgressDialog(WelcomeActivity.this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setTitle("更新提示");
		prgdialog.setMessage("当前有新版本发布,请点击确定按钮下载....");
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		// The button starts the download, closes this prompt and replaces it with the updating
		// spinner.
		prgdialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadAPKTask task = new DownloadAPKTask(WelcomeActivity.this,
						url);
				task.execute(url);
				prgdialog.cancel();
				newsDialog();
			}
		});
		prgdialog.show();
	}

	public void VersionsNewsDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("发现新版本，是否更新？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						init();
						dialog.cancel();
					}
				}).setNeutralButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadAPKTask task = new DownloadAPKTask(
								WelcomeActivity.this, url);
						task.execute(url);
						dialog.cancel();
						newsDialog();
					}
				}).show();

	}

	public void installAPK(String result) {
		// Installation goes ahead only when the downloaded file passes the signature check; the
		// path is opened as a file URI with the APK MIME type.
		if (!SettingFragment.isSignedAsThisApp(this, result)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + result);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed message so a destroyed launch screen cannot start the main
		// screen.
		mHandler.removeMessages(0);
		super.onDestroy();
	}
}

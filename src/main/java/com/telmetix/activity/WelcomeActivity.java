/*
 * Runs the launch screen: it first asks the server for update info, then either shows an update
 * dialog or starts the advertisement sequence. The ad sequence is a small state machine driven by
 * one Runnable posted on a Handler, with currentShow as its shared state. After the ads, or when
 * there are none, it picks the guide page, the main page or a silent login with saved credentials.
 * Every exit to another screen goes through startActivity(Class), which also finishes this screen.
 */
package com.telmetix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.telmetix.fragment.SettingFragment;
import com.telmetix.AsyncImageLoader;
import com.telmetix.BaseActivity;
import com.telmetix.DownloadAPKTask;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.AdvertisementInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.UpdateInfo;
import com.telmetix.data.User;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 欢迎界面及广告界面
 */
public class WelcomeActivity extends BaseActivity {
	private Handler handler = new Handler();// 延时切换广告及跳转;
	private int currentShow = -1;;// -1:尚未获取广告, -2:广告全部展示完成了, 其余为当前展示的广告下标;
	private ImageView commercialImg;
	private List<AdvertisementInfo>advertisementList;
	/**
	 * Shared application-wide loader, so images may come from its cache.
	 */
	private AsyncImageLoader imageloader=TelmeTixApplication.getInstance().imageLoader;
	private  ProgressDialog prgdialog;
	/**
	 * lastV holds the result of comparing the server version with the installed one; currentV is
	 * always reset to 0 and used as the threshold in the judge methods.
	 */
	private int lastV,currentV;
	/**
	 * lastVersionNum is the server version with v, V, dots and spaces stripped, and is only
	 * checked for emptiness. url is the normal download link, and urgencyUrl is the emergency
	 * download link.
	 */
	private String lastVersionNum,urgencyUrl="",url="";
	private UpdateInfo updateInfo;
	private String currentAdvertisementUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		checkUpdate();
	}

	/**
	 * Only runs once the update check has decided no forced or emergency download is under way, or
	 * the optional update was declined. The first Runnable tick comes 2000 ms later.
	 */
	private void init() {
		CommonUtils.saveStopPlayTime("off");
		commercialImg=(ImageView) findViewById(R.id.commercial_view);
		handler.postDelayed(runnable, 2000);
		commercialImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(WelcomeActivity.this, "WelcomeAdvertisement", "androidmarket", 1);
				jumpToInternet();			
			}
		});
		resetDownloadTaskStatu();
	}
	/**
	 * 重置下载队列状态,加入到下载队列里任务的状态统一为暂停状态
	 * */
	private void resetDownloadTaskStatu(){
		DownloadTaskDBUtils.getInstance().resetAllTasksStatu();
	}
	
	@SuppressWarnings("deprecation")
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// -2 leaves the screen, -1 fetches the ad list, and any other value is the index of
			// the ad to show next.
			switch (currentShow) {
			case -2:
				checkIsFirstIntoApp();
				break;
			case -1:
				// Moves off -1 before the async fetch, so a later tick never fetches twice; the
				// fetch callback then sets 0 or -2 itself.
				currentShow++;
				getAdvertisementList();
				break;
			default:
				showCommercialView();
				break;
			}
		}
	};
	
	/**展示广告对应的图片*/
	private void showCommercialView() {
		// An empty or missing list skips straight to navigation with no delay.
		if(advertisementList == null || advertisementList.size() < 1){
			currentShow = -2;
			handler.post(runnable);
		}else{
			commercialImg.setVisibility(View.VISIBLE);
			if(currentShow < advertisementList.size()){
				AdvertisementInfo info=advertisementList.get(currentShow);
				// Uses only the bitmap returned synchronously; the callback is empty, so the image
				// is set as the background only if the loader already had it.
				Bitmap bitmap=imageloader.loadDrawable(URLConstant.ADVERTISEMENTIMAGEBASE+info.getImg_src(), commercialImg, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							
						}					
				});
				BitmapDrawable bd=new BitmapDrawable(getResources(), bitmap);
				currentAdvertisementUrl=info.getUrl();
				commercialImg.setBackgroundDrawable(bd);
				// Each ad stays 3000 ms. With two ads, index 0 shows, then index 1 shows 3 s later
				// and currentShow becomes 2, which is at least the size, so it is set to -2. After
				// another 3 s the screen leaves.
				currentShow++;
				if(currentShow >= advertisementList.size()){
					currentShow = -2;
					handler.postDelayed(runnable, 3000);
				}else{
					handler.postDelayed(runnable, 3000);
				}
			}else{
				currentShow = -2;
				handler.postDelayed(runnable, 3000);
			}
		}
	}
	
	/**跳转至外部内置浏览器*/
	private void jumpToInternet(){
		// A tap does nothing once currentAdvertisementUrl has been cleared before navigation, or
		// if url was set to null by a judge method.
		if(StringUtil.isNullString(currentAdvertisementUrl) || url==null){
			return;
		}else{
			Intent i = new Intent(Intent.ACTION_VIEW);	
			i.setData(Uri.parse(currentAdvertisementUrl));
			startActivity(i);
		}
	}
	
	
	/**检测是否为第一次进入App,决定跳转去向导页或者主页*/
	public void checkIsFirstIntoApp() {
		boolean isFirst=CommonUtils.checkIsFirstIntoApp();
		// Every path here clears the ad URL before leaving, so a late tap on the image opens
		// nothing.
		if(isFirst){
			currentAdvertisementUrl="";
			startActivity(GuideActivity.class);
		} else{
			Map<String, String> user=CommonUtils.getUserNameAndPassword();
			String name=user.get("username");
			String password=user.get("password");
			if(StringUtil.isNullString(name) || StringUtil.isNullString(password)){
				currentAdvertisementUrl="";
				startActivity(MainActivity.class);
			}else{
				kukeLogin(name, password);
			}
		}
	}

	/** 跳转至指定界面并关闭欢迎界面 */
	@SuppressWarnings("rawtypes")
	private void startActivity(Class c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
		// Finishing means Back from the target screen does not return to the welcome screen.
		finish();
	}

	/** 存储登录的用户名和密码 */
	private void kukeLogin(final String name, final String password) {
		String[] params={name,password};
		KukeManager.login(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				// A failed login, or a user without a uid, wipes the stored credentials. The app
				// still always moves on to the main screen.
				if(object ==null ||(! object.isSuccess()) ){
					CommonUtils.clearUserInfo();
				}else{
					User user=(User) object.getObject();
					if(user !=null ){
						if(!TextUtils.isEmpty(user.getUid())){
							CommonUtils.saveUser(user,name,password);
							int num = CommonUtils.getIntoAppNum();
							// The counter stops growing after it passes 3: a stored 3 becomes 4,
							// and a stored 4 stays 4.
							if(num <= 3){
								num++;
								CommonUtils.saveIntoAppNum(num);
							}
						}else{
							CommonUtils.clearUserInfo();
						}
					}
				}
				currentAdvertisementUrl="";
				startActivity(MainActivity.class);
			}
		});
	}
	
	/**获取启动时需要展示的广告列表*/
	private void getAdvertisementList(){
		String[]params={"70"};
		KukeManager.getAdvertisementList(this,params,new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					if(object.getObject() == null){
						currentShow = -2;
						handler.post(runnable);
					}else{
						advertisementList = (List<AdvertisementInfo>)object.getObject();
						currentShow = 0;
						handler.post(runnable);
					}
				}else{
					currentShow = -2;
					handler.post(runnable);
				}
			}
		});
	}
	

	/**检查应用程序版本更新*/
	private void checkUpdate() {
		KukeManager.getUpdateInfo(this, new KukeLoaderManager.MyAsyncLoaderCallBack() {		
			@Override
			public void refereshView(ResultInfo object) { 
				// Any failed response is treated as "no new version" and the ads start normally.
				if (object != null && object.isSuccess()) {	
					application.checkedAppVersion=true;
					updateInfo=(UpdateInfo) object.getObject();
					if(updateInfo !=null){
						allversions();
						// A non-empty emergency URL always wins and starts a download at once.
						// Otherwise both urgency branches send force and non-force updates alike
						// to the forced dialog.
						if(updateInfo.isHasUrgency()){
							urgencyUrl=updateInfo.getUrgencyUrl();
							if(TextUtils.isEmpty(urgencyUrl)){
								if(updateInfo.isForceupdate()){
									// An empty stripped version means the server gave no usable
									// number, so no dialog is shown.
									if(TextUtils.isEmpty(lastVersionNum)){
										init();
									}else{
										compjudge(lastV,currentV);
									}									
								}else if(!updateInfo.isForceupdate()){
									if(TextUtils.isEmpty(lastVersionNum)){
										init();
									}else{
										compjudge(lastV,currentV);
									}
									
								}
							}else{
								emejudge(lastV,currentV);
							}							
						}else{
							if(updateInfo.isForceupdate()){
								if(TextUtils.isEmpty(lastVersionNum)){
									init();
								}else{
									compjudge(lastV,currentV);
								}								
							}else if(!updateInfo.isForceupdate()){
								// Only the non-urgent, non-forced case offers a dialog that can be
								// declined.
								if(TextUtils.isEmpty(lastVersionNum)){
									init();
								}else{
									unchedjudge(lastV,currentV);
								}								
							}
						}
					}else{
						init();
					}
				}else{					
					application.checkedAppVersion=false;
					application.hasNewVersionApp=false;
					init();
				}
			}
		});
		
	}
	private void allversions(){
		lastVersionNum=updateInfo.getNumber();
		// For example, "V1.2.0" becomes "120". The raw server string, not this stripped copy, goes
		// into the comparison below.
		if(lastVersionNum.contains("V") || lastVersionNum.contains("v")|| lastVersionNum.contains(" ")||lastVersionNum.contains(".")){
			lastVersionNum=lastVersionNum.replace("v","");
			lastVersionNum=lastVersionNum.replace(".","");
			lastVersionNum=lastVersionNum.replace("V","");
			lastVersionNum=lastVersionNum.replace(" ","");
			lastVersionNum=lastVersionNum.trim();
		} 
		// A positive result is treated as the server version being newer, because each judge
		// method compares it with currentV, which is 0.
		lastV=StringUtil.compareVersions(updateInfo.getNumber(), getVersion());	
		
		currentV=0;		
	}
	
	private String getVersion() {
		// Falls back to "1.0.0" when the package lookup fails.
		String version="1.0.0";
	    try {
	    	PackageManager packageManager = TelmeTixApplication.getInstance().getPackageManager();
	        PackageInfo packInfo = packageManager.getPackageInfo(TelmeTixApplication.getInstance().getPackageName(),0);
	         version = packInfo.versionName;        
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}
	public void compjudge(int lastV,int currentV){
		if(lastV<=currentV){
			application.hasNewVersionApp=false;
			init();
		}else{
			application.hasNewVersionApp=true;
			url=updateInfo.getUrl();
			ForceVersionsNewsDialog();
		}
	}
	/**
	 * The download starts immediately without asking, and init is never called, so no ads run on
	 * this path.
	 */
	public void  emejudge(int lastV,int currentV){
		if(lastV<=currentV){
			application.hasNewVersionApp=false;
			init();
		}else{
			application.hasNewVersionApp=true;
			DownloadAPKTask task = new DownloadAPKTask(this,urgencyUrl);
			task.execute(urgencyUrl);
			newsDialog();
		}
	}
	
	void unchedjudge(int lastV,int currentV){
		if(lastV<=currentV){
			application.hasNewVersionApp=false;
			init();
		}else{
			application.hasNewVersionApp=true;
			url=updateInfo.getUrl();
			VersionsNewsDialog();
		}
	}
	
	/**
	 * Shown while a download task runs. It is cancelable, so the user can dismiss the spinner.
	 */
	public void newsDialog() {
		prgdialog = new ProgressDialog(this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setMessage(getResources().getString(R.string.updating_tingting));
		prgdialog.setProgress(0);
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		prgdialog.show();
	}
	
	/**
	 * Offers only a confirm button, so the update cannot be declined here. Confirming replaces
	 * this dialog with the download spinner.
	 */
	public void ForceVersionsNewsDialog(){
		prgdialog = new ProgressDialog(this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setTitle("更新提示");
		prgdialog.setMessage("当前有新版本发布,请点击确定按钮下载....");
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		prgdialog.setButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadAPKTask task = new DownloadAPKTask(WelcomeActivity.this,url);
						task.execute(url);
						prgdialog.cancel();
						newsDialog();
					}
				});
		prgdialog.show();
	}
	
	public void VersionsNewsDialog() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadAPKTask task = new DownloadAPKTask(WelcomeActivity.this,url);
						task.execute(url);
						dialog.cancel();
						newsDialog();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining resumes the normal launch flow with the ads.
						init();
						dialog.cancel(); 
					}
				}).show();

	}
	
	/**
	 * The file is only handed to the installer after SettingFragment.isSignedAsThisApp accepts it.
	 * The result is treated as a local file path.
	 */
	public void installAPK(String result) {
		if (!SettingFragment.isSignedAsThisApp(this, result)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + result),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so that no ad change or navigation runs after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}

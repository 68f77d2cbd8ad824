/*
 * Hosts the app's main screen and decides, once per creation, whether this is the user's first
 * entry into the app, publishing the answer in the static isFirst flag and the running activity in
 * the static instance field. On a fresh start it adds the main fragment and the playback footer
 * fragment to their two containers. A later intent carrying FLAG_ACTIVITY_CLEAR_TOP makes it
 * cancel notifications and the timed-play alarm, then finish. Resume and pause bracket the
 * MobclickAgent page tracking.
 */
package com.telmetix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.telmetix.data.NotificationInfo;
import com.telmetix.fragment.MainFragment;
import com.telmetix.fragment.PlayFooterFragment;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainFragmentActivity extends Activity{

	private TelmeTixApplication application;
	/**
	 * Assigned in onCreate to the most recently created activity; nothing in this class resets it
	 * when the activity finishes.
	 */
	public static MainFragmentActivity instance;
	/**
	 * The first-launch check runs before the first-launch mark is saved, so the flag reflects the
	 * state as it was before this onCreate.
	 */
	public static boolean isFirst=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_layout_main);
		application=(TelmeTixApplication) getApplication();	
		instance=this;
		super.onCreate(savedInstanceState);
		if(CommonUtils.checkIsFirstIntoApp()){
			CommonUtils.saveIsFirstIntoApp();
			isFirst=true;
		}else{
			isFirst=false;
		}
		System.out.println("isFirst="+isFirst);
		// On recreation the FragmentManager restores the earlier fragments itself, so adding them
		// again would stack duplicates in both containers.
		if(savedInstanceState==null){
		MainFragment mMainFragment=new MainFragment();
		PlayFooterFragment mPlayFooterFragment=new PlayFooterFragment();

		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.fragment_place,mMainFragment);
		fragmentTransaction.add(R.id.fragment_play_footer, mPlayFooterFragment);
		fragmentTransaction.commit();
		}
	}
	
	//获取从广播通知启动的退出动作
    @Override
	protected void onNewIntent(Intent intent)
	{
		// Any other relaunch intent just passes through to the superclass without finishing.
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0)
		{
			onExit();
			finish();
		}
		super.onNewIntent(intent);
	
	}

	private void onExit()
	{
		TelmeTixApplication.getInstance().cancelNotification();
		if(TelmeTixApplication.getInstance().getNotificationSuccess)
		{
			List<NotificationInfo> notifications = CommonUtils.getNotification();
			if(notifications!=null&& notifications.size()>0)
			{
				// Cancels one notification per index from 0 to size minus 1, matching the number
				// of stored entries.
				for (int i = 0; i < notifications.size(); i++)
				{
					TelmeTixApplication.getInstance().cancelNotification(i);
				}
			}
		}
		
		TelmeTixApplication.getInstance().manager = null;
		Intent in = new Intent(this, KKBroadcastReceiver.class);
		in.setAction("com.telmetix.notification.ServiceReceiver.timingplay");
        // For cancel to find the alarm, this intent must match the scheduled one in component and
        // action, and both must use request code 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, in, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
	}
	
	@Override 
	public void onBackPressed() { 
		super.onBackPressed();
	} 
	
	@Override
	public void onResume() {  
	    super.onResume();   
	    //友盟分析
	    MobclickAgent.onPageStart("入口页面"); 
	    // Page name must match the one passed to onPageEnd in onPause so the page session is
	    // closed.
	    MobclickAgent.onResume(this);        //友盟分析
	}
 
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("入口页面"); 
	    MobclickAgent.onPause(this);
	}
	
}

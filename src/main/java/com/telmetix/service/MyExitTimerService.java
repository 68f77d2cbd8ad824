/*
 * Runs a countdown that restarts on each start request. onStart reads a seconds count from the
 * "time" extra, cancels any running RegisterCodeTimer and, when the count is positive, starts a
 * new one with the Handler last passed to setHandler. The "isService" flag in the "parameter"
 * preferences is set true in onCreate and false in onDestroy, so other code can tell whether the
 * service is alive.
 */
package com.telmetix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.telmetix.utils.RegisterCodeTimer;

public class MyExitTimerService extends Service {
	/**
	 * Static, so a timer started by one service instance is still reachable, and cancelled, by the
	 * next onStart or onDestroy.
	 */
	private static RegisterCodeTimer mCodeTimer;
	private static Handler mHandler;
	private SharedPreferences mSp; 
	private SharedPreferences.Editor mEditor;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSp = getSharedPreferences("parameter", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
        mEditor.putBoolean("isService", true);
        mEditor.commit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        int time = intent != null ? intent.getIntExtra("time", 0) : 0;
        if(mCodeTimer != null){
        	mCodeTimer.cancel();
        }
        if(time > 0){
        	// Seconds become milliseconds with one-second ticks, e.g. time 30 gives a 30000 ms
        	// countdown.
        	mCodeTimer = new RegisterCodeTimer(time*1000, 1000L, mHandler, this);
        	mCodeTimer.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEditor.putBoolean("isService", false);
        mEditor.commit();
        if(mCodeTimer != null){
        	mCodeTimer.cancel();
        }
    }

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
}

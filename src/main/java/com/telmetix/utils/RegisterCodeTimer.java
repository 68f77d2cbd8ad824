/*
 * Counts down and reports to a Handler: IN_RUNNING with whole seconds left on each tick,
 * END_RUNNING at the end.
 */
package com.telmetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class RegisterCodeTimer extends MyCountDownTimer {
	public static int END_RUNNING = 1002;
	public static final int IN_RUNNING = 1001;
	/**
	 * Static, so the latest constructed timer's handler gets messages from every instance.
	 */
	private static Handler mHandler;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor; 

	public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler, Context ctx) {
		super(millisInFuture, countDownInterval);
		mHandler = handler;
		mSp = ctx.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
	}

	@Override
	public void onFinish() {
		if (mHandler != null) {
			mHandler.obtainMessage(END_RUNNING).sendToTarget();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mHandler != null) {
			mHandler.obtainMessage(IN_RUNNING, millisUntilFinished / 1000).sendToTarget();
			// The cast applies before dividing: 12500 ms saves 12 under "extratime" in the
			// "parameter" preferences.
			mEditor.putInt("extratime",(int)millisUntilFinished / 1000);
			mEditor.commit();
		}
	}
};

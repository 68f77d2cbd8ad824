package com.telmetix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmetix.TelmeTixApplication;
import com.telmetix.util.CommonUtils;

/**
 * Receives the sleep-timer alarm (action ...ServiceReceiver.stopplay): pauses playback, stops the
 * countdown and stores the stop time as "off".
 */
public class KKBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_STOP_PLAY = "com.telmetix.notification.ServiceReceiver.stopplay";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (ACTION_STOP_PLAY.equals(intent.getAction())) {
			TelmeTixApplication application = TelmeTixApplication.getInstance();
			application.getPlayerEngineInterface().pause();
			application.cancelStopPlayTimer();
			// After the timer fires, the stored stop time becomes "off".
			CommonUtils.saveStopPlayTime("off");
		}
	}
}

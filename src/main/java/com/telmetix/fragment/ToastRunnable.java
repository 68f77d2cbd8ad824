/*
 * Shows a long toast with the given text, then posts a canceller one second later so the toast
 * closes early.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

class ToastRunnable implements Runnable {

	private final Activity activity;
	private final String word;

	ToastRunnable(Activity activity, String word) {
		this.activity = activity;
		this.word = word;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(this.activity, this.word, Toast.LENGTH_LONG);
		toast.show();
		// A new Handler binds to the calling thread's looper, so run must execute on a looper
		// thread such as the main one.
		Handler handler = new Handler();
		ToastCancelRunnable cancelRunnable = new ToastCancelRunnable(
				this, toast);
		handler.postDelayed(cancelRunnable, 1000L);
	}
}

/*
 * Cancels the one toast it was given when run, closing it before its own display time ends.
 */
package com.telmetix.fragment;

import android.widget.Toast;

class ToastCancelRunnable implements Runnable {

	private final Toast toast;
	final ToastRunnable outer;

	ToastCancelRunnable(final ToastRunnable runnable, Toast toast) {
		outer = runnable;
		this.toast = toast;
	}

	@Override
	public void run() {
		toast.cancel();
	}

}

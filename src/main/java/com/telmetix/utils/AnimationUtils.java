/*
 * Spins a view full turns at constant speed; the last animator started is kept static so
 * cancelAnimator can stop it.
 */
package com.telmetix.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {
	public static ObjectAnimator myAnimator;

	public static void rotationSelfCenter(View v, int l, int repeatCount) {
		myAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
		myAnimator.setDuration(l);
		myAnimator.setInterpolator(new LinearInterpolator());
		// repeatCount extra turns follow the first; ObjectAnimator.INFINITE spins forever.
		myAnimator.setRepeatCount(repeatCount);
		myAnimator.start();
	}

	public static void cancelAnimator() {
		myAnimator.cancel();
	}

}

/*
 * Base for the app's activities: onCreate copies the image loader and both collected-list database
 * helpers from the application object, and onPause clears the shared loader's bitmaps.
 */
package com.telmetix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telmetix.db.CollectedFMListDBUtils;
import com.telmetix.db.CollectedMusicListDBUtils;
import com.telmetix.utils.AsyncImageLoader;
import com.milara.util.Log;

public abstract class BaseActivity extends FragmentActivity {

	public TelmeTixApplication application;
	public CollectedMusicListDBUtils collectedMusicListDBUtils;
	public CollectedFMListDBUtils collectedFMListDBUtils;
	/**
	 * Static, so every subclass instance shares one loader, and each onCreate reassigns it from
	 * the application.
	 */
	public static AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TelmeTixApplication) getApplication();
		imageLoader = application.getImageLoader();
		collectedMusicListDBUtils =application.getCollectedMusicListDBUtils();
		collectedFMListDBUtils =application.getCollectedFMListDBUtils();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calling finish() after the default handling closes the activity even when that handling
		// only popped a fragment back-stack entry.
		finish();
	}

	public void startActivity(Intent intent, boolean isClearTop) {
		if (isClearTop) {
			// setFlags replaces any flags already set on the intent rather than adding to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("BaseActivity", "onPause");
		imageLoader.clearBitmap();
	}

}

package com.telmetix.utils;

import android.os.Environment;

import com.telmetix.TelmeTixApplication;

/**
 * The folder the app keeps its files in (kkPic, kkFMload, kkFMPic, avatars).
 */
public class SdUtils {

	/**
	 * @return true when the external storage is mounted and writable
	 */
	public static boolean isMountOk() {
		// A read-only card reports a different state string, so it counts as not mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return the external storage root when mounted, else the app's private files folder
	 */
	public static String getSdPath() {
		if (isMountOk()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Without a card, files go to the app's private folder, which is removed along with the
		// app.
		return TelmeTixApplication.getApplication().getFilesDir().getAbsolutePath();
	}
}

/*
 * Forwards network checks to CommonUtils and keeps one progress dialog reference so it can be
 * closed from anywhere.
 */
package com.telmetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 网络状态与网络请求时的进度框
 */
public class NetWorkUtil {

	/**
	 * Only the most recently shown dialog is remembered.
	 */
	private static KKProgressDialog progressDialog;

	public static boolean isWifiNetwork(Context context) {
		return CommonUtils.checkIsWifi(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return CommonUtils.checkNetwork(context);
	}

	/** 显示进度框，由dismissDialog关闭 */
	public static KKProgressDialog getProgressDialog(Activity activity) {
		// A second call before dismissDialog replaces the reference, and the earlier dialog can no
		// longer be closed from here.
		progressDialog = KKProgressDialog.show(activity);
		return progressDialog;
	}

	public static void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second call do nothing.
			progressDialog = null;
		}
	}

	/** 打开系统网络设置 */
	public static void startNetworkSettingActivity(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}

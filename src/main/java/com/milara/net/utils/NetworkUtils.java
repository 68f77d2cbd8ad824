/*
 * Maps the current connectivity to a code by asking ConnectivityManager for the Wi-Fi and mobile
 * NetworkInfo; a connected Wi-Fi wins over a connected mobile network.
 */
package com.milara.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milara.net.GlobalConstans;

public class NetworkUtils {
	public static int getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断wifi网络状态
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 判断mobile状态
		NetworkInfo mobileNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing NetworkInfo becomes a null state, which only the last branch accepts: with no
		// mobile info and Wi-Fi disconnected, the result is 4, not NETWORK_DISCONNECTED.
		NetworkInfo.State wifiState = wifiNetworkInfo != null ? wifiNetworkInfo.getState() : null;
		NetworkInfo.State mobileState = mobileNetworkInfo != null ? mobileNetworkInfo.getState() : null;

		if (wifiState != null && wifiState == NetworkInfo.State.CONNECTED) {
			// 当连接为wifi
			return GlobalConstans.NETWORK_WIFI_CONNECTED;
		} else if (mobileState != null
				&& mobileState == NetworkInfo.State.CONNECTED) {
			// 当移动网络连接
			return GlobalConstans.NETWORK_MOBILE_CONNECTED;
		} else if (wifiState != null
				&& wifiState != NetworkInfo.State.CONNECTED
				&& mobileState != null
				&& mobileState != NetworkInfo.State.CONNECTED){
			// 未连接网络
			return GlobalConstans.NETWORK_DISCONNECTED;
		}else{
			//未知
			return 4;
		}
	}
}

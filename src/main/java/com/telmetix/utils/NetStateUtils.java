package com.telmetix.utils;

import android.content.Context;

import com.milara.net.GlobalConstans;
import com.milara.net.utils.NetworkUtils;

/**
 * Network state for the main screens: 0 means no network.
 */
public class NetStateUtils {

	/**
	 * @return 1 wifi, 2 mobile, 0 no network (NetworkUtils' "disconnected" and "unknown")
	 */
	public static int getNetState(Context context) {
		int state = NetworkUtils.getNetworkState(context);
		// A state of NETWORK_CONNECTTING also counts as no network.
		if (state == GlobalConstans.NETWORK_DISCONNECTED
				|| state == GlobalConstans.NETWORK_CONNECTTING) {
			return 0;
		}
		// Any other state is returned exactly as NetworkUtils gives it.
		return state;
	}
}

// Stand-in for the QQ SDK auth object: contacts nothing, holds nothing.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}

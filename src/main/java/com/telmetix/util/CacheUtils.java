/*
 * Stores reply strings in one private SharedPreferences file keyed by request name, with lookup
 * and prefix removal.
 */
package com.telmetix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * 接口返回内容的缓存，键为接口地址（可带参数后缀）
 */
public class CacheUtils {

	private static final String CACHE_SP = "kukeCacheSP";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(CACHE_SP, Context.MODE_PRIVATE);
	}

	public static void setCache(String key, String value, Context context) {
		// commit writes synchronously, so the value is on disk when this returns.
		getSp(context).edit().putString(key, value).commit();
	}

	/** 没有缓存时返回null */
	public static String getCache(String key, Context context) {
		return getSp(context).getString(key, null);
	}

	/** 清除key及所有以key开头的缓存（如 GETFMLIST 与 GETFMLIST+id） */
	public static void cleanCache(Context context, String key) {
		SharedPreferences sp = getSp(context);
		SharedPreferences.Editor editor = sp.edit();
		// Keys are copied before looping and removals only apply at commit. Matching is by prefix:
		// key A also removes AB, and an empty key removes every entry.
		for (String name : new ArrayList<String>(sp.getAll().keySet())) {
			if (name.startsWith(key)) {
				editor.remove(name);
			}
		}
		editor.commit();
	}
}

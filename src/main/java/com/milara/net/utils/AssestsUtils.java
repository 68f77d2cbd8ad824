/*
 * Reads the asset file property.properties on every call and returns the value stored under
 * urlName, "" when the key is absent, or null when the file cannot be read.
 */
package com.milara.net.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

public class AssestsUtils{
	/**
	 * 从property文件中获取到url
	 */
	public String getUrlFromPro(Context context, String urlName) {
		Properties urlProperties = new Properties();
		try {
			
			urlProperties.load(context.getAssets()
					.open("property.properties"));
			return (String) urlProperties.getProperty(urlName, "");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

// Stand-in for the Weibo SDK text share object.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
	public String actionUrl;
}

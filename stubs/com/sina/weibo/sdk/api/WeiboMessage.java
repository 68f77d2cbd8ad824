// Stand-in for the Weibo SDK single share message (the app puts only text in it).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public TextObject mediaObject;
}

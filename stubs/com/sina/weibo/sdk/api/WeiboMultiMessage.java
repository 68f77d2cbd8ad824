// Stand-in for the Weibo SDK multi-part share message (the app puts only text in it).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}

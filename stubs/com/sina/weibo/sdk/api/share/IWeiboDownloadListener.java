// Stand-in for the Weibo SDK "install the client" callback interface.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}

// Stand-in for the ShareSDK share panel: contacts nothing and shows nothing; show() keeps the
// request in lastShown so tests can read what would have been shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	/** The last request passed to show(), for tests. */
	public static OnekeyShare lastShown;

	public boolean ssoDisabled;
	public String title;
	public String text;
	public String url;
	public String siteUrl;
	public String titleUrl;
	public String imageUrl;
	public String imagePath;
	public OnekeyShareTheme theme;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void show(Context context) {
		lastShown = this;
	}
}

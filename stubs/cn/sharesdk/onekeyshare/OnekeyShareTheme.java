// Stand-in for the ShareSDK share-panel theme.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	SKYBLUE
}

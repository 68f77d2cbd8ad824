package com.telmetix.mediaplayer;

/**
 * One playlist entry: ablumId is the item code, lCode the track code, netUrl the stream address
 * and path the local file.
 */
public class KKTrack {

	private String ablumId;
	private String lCode;
	private String netUrl;
	private String path;

	public String getAblumId() {
		return ablumId;
	}

	public void setAblumId(String ablumId) {
		this.ablumId = ablumId;
	}

	public String getLCode() {
		return lCode;
	}

	public void setLCode(String lCode) {
		this.lCode = lCode;
	}

	public String getNetUrl() {
		return netUrl;
	}

	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A track is identified by its lcode.
	 */
	public String getId() {
		// Tracks with equal lCode share an id even when path or netUrl differ. A null lCode gives
		// a null id.
		return lCode;
	}

}

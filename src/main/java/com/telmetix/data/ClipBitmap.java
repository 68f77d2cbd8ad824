/*
 * Holds one stored cover image record, linked to its album through musicAlbumId; every field is a
 * string set and read through plain accessors, with no checks.
 */
package com.telmetix.data;

/**
 * One cover image of a music album; coverImg is the stored image name.
 */
public class ClipBitmap {

	private String id;
	private String coverImg;
	private String musicAlbumId;
	/**
	 * createTime is kept as text as received; nothing here parses it.
	 */
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public String getMusicAlbumId() {
		return musicAlbumId;
	}

	public void setMusicAlbumId(String musicAlbumId) {
		this.musicAlbumId = musicAlbumId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

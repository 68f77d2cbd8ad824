/*
 * Holds one user-made album with its cover address, name, description, play type and two int
 * flags, and is Serializable so it can be passed as a whole. FragmentPostCardAdapter reads its
 * name and coverImg for each grid cell.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * A music album (postcard) made by the user; coverImg is the full address of its cover.
 */
public class MusicAlbum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String coverImg;
	private String createTime;
	/**
	 * isPass and state are ints that default to 0 when never set; this class gives no meaning to
	 * their values.
	 */
	private int isPass;
	private int state;
	private String name;
	private String playType;
	private String albumDesc;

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsPass() {
		return isPass;
	}

	public void setIsPass(int isPass) {
		this.isPass = isPass;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

	public String getAlbumDesc() {
		return albumDesc;
	}

	public void setAlbumDesc(String albumDesc) {
		this.albumDesc = albumDesc;
	}
}

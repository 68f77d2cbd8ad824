/*
 * Plain holder of a name, an image URL and a backUp string; the no-argument constructor leaves all
 * three null.
 */
package com.telmetix.data;

public class PlayerMusicList {
	
	private String name;
	private String imgUrl;
	private String backUp;
	
	public PlayerMusicList() {
		super();
	}
	
	public PlayerMusicList(String name, String imgUrl, String backUp) {
		super();
		this.name = name;
		this.imgUrl = imgUrl;
		this.backUp = backUp;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getBackUp() {
		return backUp;
	}
	public void setBackUp(String backUp) {
		this.backUp = backUp;
	}
	/**
	 * Prints every field, showing "null" for any field that was never set.
	 */
	@Override
	public String toString() {
		return "PlayerMusicList [name=" + name + ", imgUrl=" + imgUrl
				+ ", backUp=" + backUp + "]";
	}
	
	
	

}

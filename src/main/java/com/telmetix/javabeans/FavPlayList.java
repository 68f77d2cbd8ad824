/*
 * Holds one playlist entry as seven independent String properties. Each setter stores its value
 * and the matching getter returns it unchanged, with no validation and no derived values. Every
 * field stays null until its setter runs.
 */
package com.telmetix.javabeans;

public class FavPlayList {
    private String title;
	private String l_code;
	/**
	 * workid is a String here, while PlayUrl stores a property with the same name as an int.
	 */
	private String workid;
	private String labelid;
	private String item_code;
	private String img;
	private String musician;
	public void setTitle(String title) {
		this.title = title;
	}
	public void setL_code(String l_code) {
		this.l_code = l_code;
	}
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	public void setLabelid(String labelid) {
		this.labelid = labelid;
	}
	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setMusician(String musician) {
		this.musician = musician;
	}
	public String getTitle() {
		return title;
	}
	public String getL_code() {
		return l_code;
	}
	public String getWorkid() {
		return workid;
	}
	public String getLabelid() {
		return labelid;
	}
	public String getItem_code() {
		return item_code;
	}
	public String getImg() {
		return img;
	}
	public String getMusician() {
		return musician;
	}
		
}

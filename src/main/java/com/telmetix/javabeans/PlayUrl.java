/*
 * Holds one playable item: a title, codes, an int workid, an image, a musician and a timing. Each
 * is set and read through paired accessors with no checks, and the class implements Serializable
 * with only String and int fields.
 */
package com.telmetix.javabeans;

import java.io.Serializable;

public class PlayUrl implements Serializable{

	private String title;
	private String l_code;
	/**
	 * An int, so an unset workid reads as 0, whereas FavPlayList keeps workid as a String.
	 */
	private int workid;
	private String labelid;
	private String item_code;
	private String img;
	private String musician;
	private String timing;
	public void setTitle(String title) {
		this.title = title;
	}
	public void setL_code(String l_code) {
		this.l_code = l_code;
	}
	public void setWorkid(int workid) {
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
	public void setTiming(String timing) {
		this.timing = timing;
	}
	public String getTitle() {
		return title;
	}
	public String getL_code() {
		return l_code;
	}
	public int getWorkid() {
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
	public String getTiming() {
		return timing;
	}
	
	
}

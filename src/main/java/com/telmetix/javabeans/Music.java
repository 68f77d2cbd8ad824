/*
 * Describes one music item with mostly String fields, a list of CollectPeople and a separate
 * count. It can be built empty and filled by setters, or built from twelve values at once; date
 * and localImgPath can only be set through their setters. The class implements Serializable, so an
 * instance and its list can be written with Java serialization as long as every list element is
 * serializable too.
 */
package com.telmetix.javabeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Music implements Serializable{
	

	private String img_url;
	private String l_code;
	private String workid;
	private String item_code;
	private String track_intro;
	private String img;
	private String recommend_date;
	private String artist;
	/**
	 * Starts as an empty ArrayList, so a bean made with the no-argument constructor returns a
	 * usable list. The full constructor and setCollectPeople replace it with whatever reference
	 * they receive, null included.
	 */
	private List<CollectPeople> collectPeople = new ArrayList<CollectPeople>();
	private String work_title;
	private String track_title;
	/**
	 * Kept apart from collectPeople, and nothing here ties it to the list size, so the two are
	 * updated independently.
	 */
	private int collectPeopleNum;
	private String date;
	private String localImgPath;
	public Music(){}
	/**
	 * Stores the passed list itself rather than a copy, so later edits by the caller are visible
	 * through getCollectPeople.
	 */
	public Music(String img_url, String l_code,
			String workid,String item_code,String track_intro,String img,String recommend_date,
			String artist,List<CollectPeople> collectPeople,
			String work_title,String track_title,int collectPeopleNum) {
		this.img_url = img_url;
		this.l_code  = l_code;
		this.workid  = workid;
		this.item_code = item_code;
		this.track_intro = track_intro;
		this.img = img;
		this.recommend_date = recommend_date;
		this.artist = artist;
		this.collectPeople = collectPeople;
		this.work_title = work_title;
		this.track_title = track_title;
		this.collectPeopleNum = collectPeopleNum;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getL_code() {
		return l_code;
	}

	public void setL_code(String l_code) {
		this.l_code = l_code;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public String getTrack_intro() {
		return track_intro;
	}

	public void setTrack_intro(String track_intro) {
		this.track_intro = track_intro;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getRecommend_date() {
		return recommend_date;
	}

	public void setRecommend_date(String recommend_date) {
		this.recommend_date = recommend_date;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * Returns the stored list directly, so adding or removing elements changes this bean.
	 */
	public List<CollectPeople> getCollectPeople() {
		return collectPeople;
	}

	public void setCollectPeople(List<CollectPeople> collectPeople) {
		this.collectPeople = collectPeople;
	}

	public String getWork_title() {
		return work_title;
	}

	public void setWork_title(String work_title) {
		this.work_title = work_title;
	}

	public String getTrack_title() {
		return track_title;
	}

	public void setTrack_title(String track_title) {
		this.track_title = track_title;
	}

	public int getCollectPeopleNum() {
		return collectPeopleNum;
	}

	public void setCollectPeopleNum(int collectPeopleNum) {
		this.collectPeopleNum = collectPeopleNum;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getLocalImgPath() {
		return localImgPath;
	}
	public void setLocalImgPath(String localImgPath) {
		this.localImgPath = localImgPath;
	}
	@Override
	public String toString() {
		// Covers the twelve constructor fields in constructor order, not date or localImgPath;
		// collectPeople is rendered by the list's own toString.
		return "Music [img_url=" + img_url + ", l_code=" + l_code + ", workid=" + workid + ", item_code=" + item_code
				+ ", track_intro=" + track_intro + ", img=" + img + ", recommend_date=" + recommend_date + ", artist="
				+ artist + ", collectPeople=" + collectPeople + ", work_title=" + work_title + ", track_title="
				+ track_title + ", collectPeopleNum=" + collectPeopleNum + "]";
	}
	
	
	
    
}

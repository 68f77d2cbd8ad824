/*
 * Holds one FM type with its names, three image fields and its FMs. The list is created when the
 * object is built and has no setter, so callers fill it by adding to the list that getItemList
 * returns.
 */
package com.telmetix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One FM type (class); itemList holds its FMs and is never null.
 */
public class FMTypeInfo {

	private String id;
	private String cname;
	private String ename;
	private String img_max;
	private String img_min;
	private String img_com;
	private List<FMInfo> itemList = new ArrayList<FMInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getImg_max() {
		return img_max;
	}

	public void setImg_max(String img_max) {
		this.img_max = img_max;
	}

	public String getImg_min() {
		return img_min;
	}

	public void setImg_min(String img_min) {
		this.img_min = img_min;
	}

	public String getImg_com() {
		return img_com;
	}

	public void setImg_com(String img_com) {
		this.img_com = img_com;
	}

	/**
	 * Returns the live list, not a copy, so anything the caller changes in it changes this type.
	 */
	public List<FMInfo> getItemList() {
		return itemList;
	}
}

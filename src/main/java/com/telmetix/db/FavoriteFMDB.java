/*
 * Defines a LitePal record of a favorited radio station with two integer ids and three strings.
 * The five-argument constructor fills every field at once. Setters and getters copy fields
 * straight in and out. Because the class extends DataSupport, LitePal saves and loads these fields
 * as table columns.
 */
package com.telmetix.db;

import org.litepal.crud.DataSupport;

public class FavoriteFMDB extends DataSupport {

    @Override
	public String toString() {
		// Prints all five fields in declaration order, for logging and debugging only.
		return "FavoriteFMDB [pro_app_class_id=" + pro_app_class_id + ", bio="
				+ bio + ", ename=" + ename + ", pro_app_id=" + pro_app_id
				+ ", cname=" + cname + "]";
	}
	/**
     *	收藏电台
     */
	public	FavoriteFMDB(int pro_app_class_id, String bio, String ename,
			int pro_app_id, String cname) {
		super();
		this.pro_app_class_id = pro_app_class_id;
		this.bio = bio;
		this.ename = ename;
		this.pro_app_id = pro_app_id;
		this.cname = cname;
	}

	/**
	 * LitePal needs a public no-argument constructor to create instances when it reads rows back,
	 * so keep this one even though it sets nothing.
	 */
	public 	FavoriteFMDB(){
		
	}
	public void setPro_app_class_id(int pro_app_class_id) {
		this.pro_app_class_id = pro_app_class_id;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setPro_app_id(int pro_app_id) {
		this.pro_app_id = pro_app_id;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public int getPro_app_class_id() {
		return pro_app_class_id;
	}

	public String getBio() {
		return bio;
	}

	public String getEname() {
		return ename;
	}

	public int getPro_app_id() {
		return pro_app_id;
	}

	public String getCname() {
		return cname;
	}

	/**
	 * Both ids default to 0 when the no-argument constructor is used, so 0 cannot be told apart
	 * from an id that was never set.
	 */
	private int pro_app_class_id;
	private String bio;
	private String ename;
	private int pro_app_id;
	private String cname;
}

/*
 * Carries update data in three booleans and three Strings, each read and written through its own
 * accessor with no checks. The class implements Serializable, so an instance can be written whole
 * with Java serialization.
 */
package com.telmetix.javabeans;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

	private boolean hasLastversionInfo;//是否有最新版本信息
	
	public boolean isHasLastversionInfo() {
		return hasLastversionInfo;
	}

	public void setHasLastversionInfo(boolean hasLastversionInfo) {
		this.hasLastversionInfo = hasLastversionInfo;
	}

	private String number;// 版本号

	private String url;// 下载地址

	/**
	 * Booleans default to false and Strings to null. No setter looks at another field, so
	 * hasUrgency can be true while urgencyUrl is still null, and forceupdate can be true with url
	 * unset.
	 */
	private boolean forceupdate;// 是否强制升级

	private boolean hasUrgency;// 是否有紧急版
	
	private String urgencyUrl;//紧急版下载地址

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isForceupdate() {
		return forceupdate;
	}

	public void setForceupdate(boolean forceupdate) {
		this.forceupdate = forceupdate;
	}

	public boolean isHasUrgency() {
		return hasUrgency;
	}

	public void setHasUrgency(boolean hasUrgency) {
		this.hasUrgency = hasUrgency;
	}

	public String getUrgencyUrl() {
		return urgencyUrl;
	}

	public void setUrgencyUrl(String urgencyUrl) {
		this.urgencyUrl = urgencyUrl;
	}

}

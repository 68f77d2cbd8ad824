/*
 * Serializable holder for the result of an update check: whether newer version information exists,
 * the version number and its URL, a force flag, and a separate urgent update URL. Every boolean
 * defaults to false, so a fresh instance reports no update.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * 自动更新相关信息
 */
public class UpdateInfo implements Serializable{
	
	private boolean hasLastversionInfo;// 是否有最新软件更新信息
	private String number;// 版本号
	private String url;// 更新路径
	/**
	 * Independent of hasLastversionInfo; nothing in this class ties the flags to their URLs.
	 */
	private boolean forceupdate;// 是否强制更新
	private boolean hasUrgency;// 是否有紧急更新
	private String urgencyUrl;// 紧急更新路径
	
	public boolean isHasLastversionInfo() {
		return hasLastversionInfo;
	}
	public void setHasLastversionInfo(boolean hasLastversionInfo) {
		this.hasLastversionInfo = hasLastversionInfo;
	}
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

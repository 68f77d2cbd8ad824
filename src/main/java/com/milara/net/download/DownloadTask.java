/*
 * Holds the url that identifies a download task; it has no setter.
 */
package com.milara.net.download;

/**
 * 下载任务，队列按url区分任务
 */
public class DownloadTask {
	
	private String url;
	
	public DownloadTask(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return url;
	}
	
}

/*
 * Describes one download job: an int id, three codes, a display name and author, the source url,
 * the local file path, a status code and the total size, all plain fields set through setters.
 */
package com.telmetix.download;

/**
 * One track to download; statu is one of the DownloadStatus codes, totalSize the length in bytes.
 */
public class DownloadTask {

	private int id;
	private String vCode;
	private String lCode;
	private String itemCode;
	private String name;
	private String author;
	private String url;
	/**
	 * localPath and url are plain strings, with no check that the path exists or that the url is
	 * well formed.
	 */
	private String localPath;
	/**
	 * A plain int, so any value can be stored; nothing here checks it against the status codes.
	 */
	private int statu;
	private long totalSize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getlCode() {
		return lCode;
	}

	public void setlCode(String lCode) {
		this.lCode = lCode;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}

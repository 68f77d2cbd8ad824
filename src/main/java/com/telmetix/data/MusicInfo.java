/*
 * Carries one track as a plain mutable bean. Every catalogue value is held as the string received,
 * while the download state is an int flag and the insert time a long, both 0 until set. Being
 * Serializable lets a whole track, cache fields included, travel as one object.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * One track. The catalogue fields come from the track lists; localPath, url, downloadCompleted (1 when
 * the file is complete) and insertDate (milliseconds) are filled by the cache and download code.
 */
public class MusicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * lcode, workId and itemCode are identifiers kept as text; nothing here checks them or makes
	 * them unique.
	 */
	private String lcode;
	private String workId;
	private String workTitle;
	private String workCtitle;
	private String itemCode;
	private String composer;
	private String artist;
	private String conductor;
	private String title;
	private String ctitle;
	/**
	 * timing, track and cd look numeric but are held as strings, so sorting them as text puts "10"
	 * before "2".
	 */
	private String timing;
	private String track;
	private String cd;
	private String classId;
	private String localPath;
	private String url;
	/**
	 * isDownloadCompleted returns this raw int, so callers compare it with 1 rather than using it
	 * as a test.
	 */
	private int downloadCompleted;
	/**
	 * Defaults to 0 when never set, which reads as the start of the epoch if it is treated as a
	 * date.
	 */
	private long insertDate;

	public String getLcode() {
		return lcode;
	}

	public void setLcode(String lcode) {
		this.lcode = lcode;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getWorkTitle() {
		return workTitle;
	}

	public void setWorkTitle(String workTitle) {
		this.workTitle = workTitle;
	}

	public String getWorkCtitle() {
		return workCtitle;
	}

	public void setWorkCtitle(String workCtitle) {
		this.workCtitle = workCtitle;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getConductor() {
		return conductor;
	}

	public void setConductor(String conductor) {
		this.conductor = conductor;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getCd() {
		return cd;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int isDownloadCompleted() {
		return downloadCompleted;
	}

	public void setDownloadCompleted(int downloadCompleted) {
		this.downloadCompleted = downloadCompleted;
	}

	public long getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}
}

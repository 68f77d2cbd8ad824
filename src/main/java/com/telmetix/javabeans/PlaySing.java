/*
 * Holds the details of one track as plain properties: ten String fields and three typed as Object.
 * There is no explicit constructor, so the default one leaves every field null until its setter
 * runs. Getters return the stored values unchanged.
 */
package com.telmetix.javabeans;

public class PlaySing {


	private String playAddress;
	private String l_code;
	private String track_title;
	private String track_ctitle;

	private String track_timing;
	private String item_code;
	private String cata_title;

	private String cata_ctitle;
	/**
	 * Typed as Object, so any value, including null, is accepted, and a caller reading it must
	 * check or cast the type before use.
	 */
	private Object composer;

	private String artist;
	/**
	 * Typed as Object like composer; the setter and getter pass the reference through without
	 * conversion.
	 */
	private Object conductor;
	private String work_title;
	/**
	 * Unlike track_ctitle and cata_ctitle, which are Strings, this one is Object, so its getter's
	 * result cannot be used as a String without a type check.
	 */
	private Object work_ctitle;
	public void setPlayAddress(String playAddress) {
		this.playAddress = playAddress;
	}
	public void setL_code(String l_code) {
		this.l_code = l_code;
	}
	public void setTrack_title(String track_title) {
		this.track_title = track_title;
	}
	public void setTrack_ctitle(String track_ctitle) {
		this.track_ctitle = track_ctitle;
	}
	public void setTrack_timing(String track_timing) {
		this.track_timing = track_timing;
	}
	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}
	public void setCata_title(String cata_title) {
		this.cata_title = cata_title;
	}
	public void setCata_ctitle(String cata_ctitle) {
		this.cata_ctitle = cata_ctitle;
	}
	public void setComposer(Object composer) {
		this.composer = composer;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setConductor(Object conductor) {
		this.conductor = conductor;
	}
	public void setWork_title(String work_title) {
		this.work_title = work_title;
	}
	public void setWork_ctitle(Object work_ctitle) {
		this.work_ctitle = work_ctitle;
	}
	public String getPlayAddress() {
		return playAddress;
	}
	public String getL_code() {
		return l_code;
	}
	public String getTrack_title() {
		return track_title;
	}
	public String getTrack_ctitle() {
		return track_ctitle;
	}
	public String getTrack_timing() {
		return track_timing;
	}
	public String getItem_code() {
		return item_code;
	}
	public String getCata_title() {
		return cata_title;
	}
	public String getCata_ctitle() {
		return cata_ctitle;
	}
	public Object getComposer() {
		return composer;
	}
	public String getArtist() {
		return artist;
	}
	public Object getConductor() {
		return conductor;
	}
	public String getWork_title() {
		return work_title;
	}
	public Object getWork_ctitle() {
		return work_ctitle;
	}

	

}

/*
 * Holds a local song record's name and artist, read through two getters.
 */
package com.telmetix.db;

/**
 * 本地歌曲记录：歌名与歌手
 */
public class KkMusicDB {

	private String musicName;
	private String musicArtist;

	public String getMusicName() {
		return musicName;
	}

	public String getMusicArtist() {
		return musicArtist;
	}
}

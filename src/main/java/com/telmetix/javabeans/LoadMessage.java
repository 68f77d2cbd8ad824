/*
 * Builds a downloaded track's file names from its title and artist, joined by an ampersand.
 */
package com.telmetix.javabeans;

import java.io.Serializable;

/**
 * 已下载的歌曲：歌名与歌手。toString() 是保存在 kkFMload 下的文件名，getPicName() 是 kkFMPic 下的封面名。
 */
public class LoadMessage implements Serializable {

	private String musicName;
	private String artistName;

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getPicName() {
		return musicName + "&" + artistName + ".jpg";
	}

	@Override
	public String toString() {
		// The %.mp3 suffix matches what ThreadLoad writes; e.g. Song and Singer give
		// Song&Singer%.mp3, and a null field appears as the text null.
		return musicName + "&" + artistName + "%.mp3";
	}
}

/*
 * Pairs one FMInfo with the list of its MusicInfo tracks; both fields are null until set, and the
 * list is stored without copying.
 */
package com.telmetix.data;

import java.util.List;

/**
 * An FM with its tracks.
 */
public class RecommendFMInfo {

	private FMInfo fmInfo;
	private List<MusicInfo> musicList;

	public FMInfo getFmInfo() {
		return fmInfo;
	}

	public void setFmInfo(FMInfo fmInfo) {
		this.fmInfo = fmInfo;
	}

	public List<MusicInfo> getMusicList() {
		return musicList;
	}

	public void setMusicList(List<MusicInfo> musicList) {
		this.musicList = musicList;
	}
}

/*
 * Lists the groups of entry 4 of the second host's reply; clicking a group opens a TimeFragmentR.
 */
package com.telmetix.fragment;

import android.support.v4.app.Fragment;

/**
 * 音乐库左侧：时间段
 */
public class TimeFragment extends LeftLibraryFragment {

	public TimeFragment() {
		super("http://musicapi.example/music/catalog/customizeSongList/musicLibrary", 4);
	}

	@Override
	protected Fragment newRightFragment() {
		return new TimeFragmentR();
	}
}

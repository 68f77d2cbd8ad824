/*
 * Lists the groups of entry 0 of the music library reply; clicking a group opens a LifeFragmentR.
 */
package com.telmetix.fragment;

import android.support.v4.app.Fragment;

/**
 * 音乐库左侧：生活
 */
public class LifeFragment extends LeftLibraryFragment {

	public LifeFragment() {
		super("http://catalog-api.example/catalog/classicat/customizeSongList/musicLibrary", 0);
	}

	@Override
	protected Fragment newRightFragment() {
		return new LifeFragmentR();
	}
}

/*
 * Lists the groups of entry 3 of the second host's reply; clicking a group opens an
 * OriginalFragmentR.
 */
package com.telmetix.fragment;

import android.support.v4.app.Fragment;

/**
 * 音乐库左侧：原创音乐
 */
public class OriginalFragment extends LeftLibraryFragment {

	public OriginalFragment() {
		super("http://musicapi.example/music/catalog/customizeSongList/musicLibrary", 3);
	}

	@Override
	protected Fragment newRightFragment() {
		return new OriginalFragmentR();
	}
}

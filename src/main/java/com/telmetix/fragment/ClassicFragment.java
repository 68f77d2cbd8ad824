/*
 * Lists the groups of entry 2 of the music library reply; clicking a group opens a
 * ClassicFragmentR in the right pane.
 */
package com.telmetix.fragment;

import android.support.v4.app.Fragment;

/**
 * 音乐库左侧：古典音乐
 */
public class ClassicFragment extends LeftLibraryFragment {

	public ClassicFragment() {
		super("http://catalog-api.example/catalog/classicat/customizeSongList/musicLibrary", 2);
	}

	@Override
	protected Fragment newRightFragment() {
		return new ClassicFragmentR();
	}
}

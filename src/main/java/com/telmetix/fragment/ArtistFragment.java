/*
 * Lists the groups of entry 1 of the music library reply; clicking a group opens an
 * ArtistFragmentR on the right.
 */
package com.telmetix.fragment;

import android.support.v4.app.Fragment;

/**
 * 音乐库左侧：音乐名家
 */
public class ArtistFragment extends LeftLibraryFragment {

	public ArtistFragment() {
		super("http://catalog-api.example/catalog/classicat/customizeSongList/musicLibrary", 1);
	}

	@Override
	protected Fragment newRightFragment() {
		return new ArtistFragmentR();
	}
}

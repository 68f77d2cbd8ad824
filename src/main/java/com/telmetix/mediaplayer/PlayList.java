/*
 * Holds tracks in insertion order, a parallel list of play-order positions, and a selected pointer
 * into that order. Each add appends the track's own index, so as built position n maps to track n.
 * Next and Prev move the pointer with wraparound, and Select and getSelectedTrack convert between
 * a track index and an order position.
 */
package com.telmetix.mediaplayer;

import java.util.ArrayList;

/**
 * 播放列表类
 */
public class PlayList{
	
	public static enum PlayMode{
		NORMAL,ORDER,SINGLE_REPEAT,ALBUM_REPEAT,TMP
	};

	//列表
	private ArrayList<KKTrack> playlist = null;
	//播放顺序的下标列表
	private ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();
	//播放类型
	private PlayMode mPlaylistPlaybackMode = PlayMode.ORDER;
	
	//当前播放的音乐下标
	protected int selected = -1;
	
	public PlayList(){
		playlist = new ArrayList<KKTrack>();
	}
	
	public void remove(int idx){
		playlist.remove(idx);
	}
	
	public void setIndex(int idx){
		selected = idx;
	}
	
	/**
	 * 歌曲列表是否为空
	 * @return true
	 * 		false
	 */
	public boolean isEmpty(){
		return playlist.size() == 0;
	}

	/**
	 * On an empty list with selected at -1 this is true, because size()-1 is also -1.
	 */
	public boolean isLastTrackOnList() {
		return selected == size()-1;
	}
	
	public void addKKTrack2Playlist(KKTrack playlistEntry){
		if(playlistEntry != null){
			playlist.add(playlistEntry);
			mPlayOrder.add(size() - 1);
		}
	}
	
	/**
	 * With 3 tracks, selected 2 becomes 0, and from -1 it becomes 0.
	 */
	public void Next(){
		if(!isEmpty()){
			selected++;
			selected %= playlist.size();
		}
	}
	
	/**
	 * Going below 0 wraps to the last index.
	 */
	public void Prev(){
		if(!isEmpty()){
			selected--;
			if(selected < 0){
				selected = playlist.size() - 1;
			}
		}
	}
	
	public void Select(int index){
		if(!isEmpty() && index >= 0 && index < playlist.size())
			selected = mPlayOrder.indexOf(index);
	}
	
	public void selectOrAdd(KKTrack t){
		for(int i=0;i<playlist.size();i++){
			if(playlist.get(i).getId() == t.getId())
			{
				Select(i);
				return;
			}
		}
		addKKTrack2Playlist(t);
		
		Select(playlist.size() - 1);
		
	}
	
	public int size(){
		return playlist == null ? 0 : playlist.size();
	}
	
	public KKTrack getTrack(int idx){
		return playlist.get(idx);
	}

	
	public KKTrack[] getAllTracks(){
		KKTrack[] out = new KKTrack[playlist.size()];
		playlist.toArray(out);
		return out;
	}
	
	/**
	 * Normalises the pointer to -1 on an empty list, and to 0 when nothing has been chosen yet on
	 * a non-empty one.
	 */
	public int getSelectedIndex(){
		
		if(isEmpty())
			selected = -1;
		
		if(selected == -1 && !isEmpty())
			selected = 0;
		
		return selected;
	}
	
	public KKTrack getSelectedTrack(){
		KKTrack selectedPlaylistEntry;
		int selectedIndex = getSelectedIndex();

		if (selectedIndex == -1) {
			selectedPlaylistEntry = null;
		} else {
			// A pointer past the end of the order list falls back to the first track.
			if (selectedIndex < mPlayOrder.size()) {
				selectedIndex = mPlayOrder.get(selectedIndex);
			} else {
				selectedIndex = 0;
			}
			if (selectedIndex == -1) {
				selectedPlaylistEntry = null;
			} else {
				selectedPlaylistEntry = playlist.get(selectedIndex);
			}
		}
		return selectedPlaylistEntry;
	}

	public PlayMode getPlaylistPlaybackMode() {
		return mPlaylistPlaybackMode;
	}


	public void setPlaylistPlaybackMode(PlayMode aPlaylistPlaybackMode) {
		mPlaylistPlaybackMode = aPlaylistPlaybackMode;
	}
	
}

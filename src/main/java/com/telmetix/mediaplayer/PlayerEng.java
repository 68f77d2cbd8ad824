/*
 * Contract for a playback engine: it takes a PlayList, offers play, pause, stop, next, prev and
 * skipTo, reports position and mode, and notifies one PlayerEngListener.
 */
package com.telmetix.mediaplayer;

import java.util.List;

public interface PlayerEng{
	
	public List<Integer> getCurrentState();

	public void openPlaylist(PlayList playlistNew);
	
	public PlayList getPlaylist();
	
	public void setPlaybackMode(PlayList.PlayMode mode);
	
	public PlayList.PlayMode getPlaybackMode();
	
	public boolean isPlaying();

	public void play();
	
	public void pause();
	
	public void stop();

	public int next();
	
	public void prev();
	
	public void skipTo(int selectedIndex);
	
	public void setListener(PlayerEngListener listener);
}

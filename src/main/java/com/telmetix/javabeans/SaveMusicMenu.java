/*
 * Holds a song list's id, song count and name through plain setters and getters; both ints read 0
 * until set.
 */
package com.telmetix.javabeans;

public class SaveMusicMenu {

	private int id;
	private int songNum;
	private String cname;
	public void setId(int id) {
		this.id = id;
	}
	public void setSongNum(int songNum) {
		this.songNum = songNum;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public int getId() {
		return id;
	}
	public int getSongNum() {
		return songNum;
	}
	public String getCname() {
		return cname;
	}

	
}

/*
 * Callback that delivers a list of KkMusicDB records once an operation finishes.
 */
package com.telmetix.callback;

import com.telmetix.db.KkMusicDB;

import java.util.List;

/**
 * 
 * @Title: PassDownMusicValue.java
 * @Package com.telmetix.callback
 */
public interface PassDownMusicValue {
	abstract void onfinish(List<KkMusicDB> value);
}

/*
 * Holds shared mutable int flags, each starting at 0; the class itself never changes them.
 */
package com.telmetix.utils;

public class CommondData {

	/**
	 * 是否采集数据
	 */
	public static int yaobai = 0;

	/**
	 * 下载音乐
	 */
	public static int downMusic = 0;

	/**
	 * 单曲
	 */
	public static int singleMusic = 0;

	/**
	 * 歌单
	 */
	public static int musicMenu = 0;

	/**
	 * 个人专辑
	 */
	public static int singleMenu = 0;

}

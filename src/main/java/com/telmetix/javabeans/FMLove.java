package com.telmetix.javabeans;

/**
 * Reply of the song list collect/delete requests: {"code":"1"} means success.
 */
public class FMLove {

	private String code;

	/**
	 * With no setter, code can only be filled through field access, as Gson does.
	 */
	public String getCode() {
		return code;
	}
}

package com.telmetix.javabeans;

import java.io.Serializable;

/**
 * A user who collected a recommended track; only the avatar URL is kept.
 */
public class CollectPeople implements Serializable {

	/**
	 * Serializable, so it can be put into a Bundle or Intent extra.
	 */
	private String user_image;

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}
}

package com.telmetix.javabeans;

import java.util.ArrayList;

/**
 * A tag category of the custom station, with its tags.
 */
public class CustomMusic {

	private String name;
	private ArrayList<Children> childrens;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, or null if setChildrens never ran.
	 */
	public ArrayList<Children> getChildrens() {
		return childrens;
	}

	public void setChildrens(ArrayList<Children> childrens) {
		this.childrens = childrens;
	}
}

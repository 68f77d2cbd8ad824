/*
 * Holds one tag's name and label id, both readable and writable; is_top is stored through its
 * setter but has no getter.
 */
package com.telmetix.javabeans;

/**
 * One tag of a custom station category.
 */
public class Children {

	private String is_top;
	private String name;
	private String label_id;

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel_id() {
		return label_id;
	}

	public void setLabel_id(String label_id) {
		this.label_id = label_id;
	}
}

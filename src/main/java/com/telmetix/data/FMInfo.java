/*
 * Describes one FM with two names, three image fields and a remark, and is Serializable so it can
 * be passed as a whole. Its identity for equals and hashCode is the id alone, so two objects with
 * the same id but different other fields count as one in sets and maps.
 */
package com.telmetix.data;

import java.io.Serializable;

/**
 * One FM (a theme of tracks).
 */
public class FMInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String cName;
	private String eName;
	private String img_max;
	private String img_com;
	private String img_min;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public String getImg_max() {
		return img_max;
	}

	public void setImg_max(String img_max) {
		this.img_max = img_max;
	}

	public String getImg_com() {
		return img_com;
	}

	public void setImg_com(String img_com) {
		this.img_com = img_com;
	}

	public String getImg_min() {
		return img_min;
	}

	public void setImg_min(String img_min) {
		this.img_min = img_min;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Two FMs are equal when their ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FMInfo)) {
			return false;
		}
		String otherId = ((FMInfo) o).id;
		// Null ids are equal to each other and to no non-null id.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

}

/*
 * Serializable holder for one advertisement's fields, all kept as strings, including the dates and
 * the image width and height. The setters only assign values, with no parsing or checks, so null
 * and any text are accepted.
 */
package com.telmetix.data;

import java.io.Serializable;

public class AdvertisementInfo implements Serializable{

	/**
	 * Fixed so that serialized instances still read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
    private String slot_id; /* 广告槽id */

    private String ad_name; /* 广告名称*/

    private String img_src;

    private String content;// 广告内容

    private String put_date; /* 广告投放日期 */

    private String end_date; /* 广告结束日期 */

    private String lastDate;// 上次日期
    
    /**
     * A string, not a number; a reader must parse it before using it as a size.
     */
    private String width; // 图片宽
    
    private String height; // 图片高
    
    private String type;// 类型
    
    private String url;// 地址
    
    private String descr;// 描述
    
    /**
     * Stored as given; the class does not check what values it may take.
     */
    private String validflag;// 发布状态
    
    /**
     * Getters return the stored value as is, null if it was never set.
     */
    public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getValidflag() {
		return validflag;
	}

	public void setValidflag(String validflag) {
		this.validflag = validflag;
	}

	public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSlot_id() {
        return slot_id;
    }

    public void setSlot_id(String slot_id) {
        this.slot_id = slot_id;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getPut_date() {
        return put_date;
    }

    public void setPut_date(String put_date) {
        this.put_date = put_date;
    }

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
}

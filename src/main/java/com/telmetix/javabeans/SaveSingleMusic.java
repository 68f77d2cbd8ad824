/*
 * Holds one saved track's seven text fields. It is Serializable, so instances can go into a Bundle
 * or an object stream. Values come either from the seven-argument constructor or from the empty
 * constructor followed by setters. toString lists every field by name.
 */
package com.telmetix.javabeans;

import java.io.Serializable;

public class SaveSingleMusic implements Serializable {


    private String title;

    private String l_code;

    private String workid;

    private String labelid;

    private String item_code;

    private String img;

    private String musician;

    /**
     * Leaves every field null until the setters run.
     */
    public SaveSingleMusic() {

    }

    /**
     * Arguments follow the field order: title, l_code, workid, labelid, item_code, img, musician.
     * Swapping two of them still compiles but stores each value under the wrong name.
     */
    public SaveSingleMusic(String title, String l_code, String workid, String labelid, String item_code, String img, String musician) {
        this.title = title;
        this.l_code = l_code;
        this.workid = workid;
        this.labelid = labelid;
        this.item_code = item_code;
        this.img = img;
        this.musician = musician;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getL_code() {
        return l_code;
    }

    public void setL_code(String l_code) {
        this.l_code = l_code;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getLabelid() {
        return labelid;
    }

    public void setLabelid(String labelid) {
        this.labelid = labelid;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }


    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMusician() {
        return musician;
    }

    public void setMusician(String musician) {
        this.musician = musician;
    }


    @Override
    public String toString() {
        // Output has the form SaveSingleMusicDB [title=..., l_code=..., ..., musician=...], and
        // null fields print as null.
        return "SaveSingleMusicDB [title=" + title + ", l_code=" + l_code + "," +
                " workid=" + workid + ", labelid=" + labelid + "," +
               " item_code=" + item_code + ", img=" + img + ", musician=" + musician + "]";
    }


}

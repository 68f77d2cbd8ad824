/*
 * Defines a LitePal table of saved songs and albums. Each row holds seven strings: a title, an
 * album id, a song id, a song label id, an album code, an image and a musician. Callers build a
 * row either through the seven-argument constructor or through the no-argument constructor plus
 * setters. DataSupport supplies the save and query calls.
 */
package com.telmetix.db;

import org.litepal.crud.DataSupport;

/**
 * 我的单曲、我的作品对应收藏表
 */
public class SaveMusicDB extends DataSupport {
    /**
     * Title shown for the saved entry; unlike the other fields it carries no note on whether it
     * belongs to an album or a song.
     */
    private String title;
    //收藏专辑id
    private String l_code;
    //收藏歌曲id
    private String workid;
    //收藏歌曲labelid
    private String labelid;
    //收藏专辑code
    private String item_code;
    //收藏专辑img
    private String img;
    //收藏专辑音乐家
    private String musician;


    /**
     * LitePal uses this no-argument constructor when it builds objects from stored rows; any field
     * not set afterwards stays null.
     */
    public SaveMusicDB() {
    }


    /**
     * Arguments map one-to-one onto the fields in declaration order. Every field is a String, so
     * swapped arguments still compile, and callers must keep the order title, l_code, workid,
     * labelid, item_code, img, musician.
     */
    public SaveMusicDB(String title, String l_code, String workid, String labelid, String item_code, String img, String musician) {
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
        // The printed text lists all seven fields in declaration order, which makes a saved row
        // easy to compare in logs.
        return "SaveSingleMusicDB [title=" + title + ", l_code=" + l_code + ", workid=" + workid + ", labelid=" + labelid + ", item_code=" + item_code + ", img=" + img + ", musician=" + musician + "]";
    }

}

/*
 * Defines a LitePal table of saved single songs. Each row has the same seven string fields as
 * SaveMusicDB: a title, an album id, a song id, a label id, an album code, an image and a
 * musician. LitePal gives each class its own table, so rows saved here and rows saved through
 * SaveMusicDB stay separate even though the fields match. Callers fill a row through the
 * seven-argument constructor or through setters.
 */
package com.telmetix.db;

import org.litepal.crud.DataSupport;

/**
 * 我的单曲、我的作品对应收藏表
 */
public class SaveSingleMusicDB extends DataSupport {
    /**
     * Display title of the saved song; the per-field notes below tag each remaining field as
     * album-level or single-level.
     */
    private String title;
    //收藏专辑id<专辑>
    private String l_code;
    //收藏歌曲id<单曲>
    private String workid;
    //收藏歌曲labelid<单曲>
    private String labelid;
    //收藏专辑code<单曲>
    private String item_code;
    //收藏专辑img<单曲>
    private String img;
    //收藏专辑音乐家<单曲>
    private String musician;


    /**
     * Required by LitePal to create instances when loading rows; fields left unset stay null.
     */
    public SaveSingleMusicDB() {
    }


    /**
     * All seven parameters are Strings and are assigned in declaration order, so callers must pass
     * them in exactly that order because the compiler will not catch a swap.
     */
    public SaveSingleMusicDB(String title, String l_code, String workid, String labelid, String item_code, String img, String musician) {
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
        // Prints all seven fields in declaration order for logging.
        return "SaveSingleMusicDB [title=" + title + ", l_code=" + l_code + ", workid=" + workid + ", labelid=" + labelid + ", item_code=" + item_code + ", img=" + img + ", musician=" + musician + "]";
    }

}

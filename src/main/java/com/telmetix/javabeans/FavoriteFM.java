/*
 * Carries two ints and three Strings. They can be filled all at once through the five-argument
 * constructor, or one by one through setters after the no-argument constructor. toString then
 * renders the current values as text.
 */
package com.telmetix.javabeans;

public class FavoriteFM {

    private int pro_app_class_id;
    private String bio;
    private String ename;
    private int pro_app_id;
    private String cname;

    public void setPro_app_class_id(int pro_app_class_id) {
        this.pro_app_class_id = pro_app_class_id;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }


    public void setEname(String ename) {
        this.ename = ename;
    }


    @Override
    public String toString() {
        // Prints all five fields in declaration order under the fixed label FavoriteFMDB; a null
        // String appears as the text null.
        return "FavoriteFMDB [pro_app_class_id=" + pro_app_class_id + ","
                + " bio=" + bio + ", ename=" + ename + ","
                + " pro_app_id=" + pro_app_id + ","
                + " cname=" + cname + "]";
    }

    public FavoriteFM(int pro_app_class_id, String bio, String ename, int pro_app_id, String cname) {
        this.pro_app_class_id = pro_app_class_id;
        this.bio = bio;
        this.ename = ename;
        this.pro_app_id = pro_app_id;
        this.cname = cname;
    }

    /**
     * Leaves both ints at 0 and all three Strings null until the setters run.
     */
    public FavoriteFM() {

    }

    public void setPro_app_id(int pro_app_id) {
        this.pro_app_id = pro_app_id;
    }


    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getPro_app_class_id() {
        return pro_app_class_id;
    }

    public String getBio() {
        return bio;
    }

    public String getEname() {
        return ename;
    }

    public int getPro_app_id() {
        return pro_app_id;
    }

    public String getCname() {
        return cname;
    }


}

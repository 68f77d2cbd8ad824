/*
 * Models a three-level tree: a named LeftInfo holds a list of ChildrenEntity items, and each
 * ChildrenEntity holds its own list of SubChildEntity items. Every level is filled through setters
 * and read through getters, and nothing is copied on the way, so each list returned is the same
 * object that was stored. The two nested classes implement Serializable while the outer class does
 * not, so only the inner levels can be written directly with Java serialization.
 */
package com.telmetix.javabeans;

import java.io.Serializable;
import java.util.List;

public class LeftInfo {

    private String name;

    /**
     * Null until setChildren runs, because no empty list is created by default.
     */
    private List<ChildrenEntity> children;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given reference as it is, so later changes the caller makes to that list show
     * through getChildren.
     */
    public void setChildren(List<ChildrenEntity> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public List<ChildrenEntity> getChildren() {
        return children;
    }

    /**
     * Static nested, so instances need no enclosing LeftInfo and can be created and serialized on
     * their own.
     */
    public static class ChildrenEntity implements Serializable{
        private int pro_base_id;
        private String cname;
        private String img_min;
        private String img_max;
        private String tag_name;
        /**
         * The int fields pro_base_id and id default to 0 when never set, and that cannot be told
         * apart from an explicit 0.
         */
        private int id;
        private String ename;
        private String tag_style;

        /**
         * Serializing a ChildrenEntity also writes this list and each SubChildEntity in it, so the
         * list object itself must be serializable for that to succeed.
         */
        private List<SubChildEntity> subChild;

        public void setPro_base_id(int pro_base_id) {
            this.pro_base_id = pro_base_id;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public void setImg_min(String img_min) {
            this.img_min = img_min;
        }

        public void setImg_max(String img_max) {
            this.img_max = img_max;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setEname(String ename) {
            this.ename = ename;
        }

        public void setTag_style(String tag_style) {
            this.tag_style = tag_style;
        }

        public void setSubChild(List<SubChildEntity> subChild) {
            this.subChild = subChild;
        }

        public int getPro_base_id() {
            return pro_base_id;
        }

        public String getCname() {
            return cname;
        }

        public String getImg_min() {
            return img_min;
        }

        public String getImg_max() {
            return img_max;
        }

        public String getTag_name() {
            return tag_name;
        }

        public int getId() {
            return id;
        }

        public String getEname() {
            return ename;
        }

        public String getTag_style() {
            return tag_style;
        }

        public List<SubChildEntity> getSubChild() {
            return subChild;
        }

        /**
         * Leaf level of the tree: it holds no further lists, only two ints and three Strings, all
         * passed through accessors unchanged.
         */
        public static class SubChildEntity implements Serializable{
            private int pro_app_id;
            private String cname;
            private String ename;
            private String bio;
            private int pro_app_class_id;

            public void setPro_app_id(int pro_app_id) {
                this.pro_app_id = pro_app_id;
            }

            public void setCname(String cname) {
                this.cname = cname;
            }

            public void setEname(String ename) {
                this.ename = ename;
            }

            public void setBio(String bio) {
                this.bio = bio;
            }

            public void setPro_app_class_id(int pro_app_class_id) {
                this.pro_app_class_id = pro_app_class_id;
            }

            public int getPro_app_id() {
                return pro_app_id;
            }

            public String getCname() {
                return cname;
            }

            public String getEname() {
                return ename;
            }

            public String getBio() {
                return bio;
            }

            public int getPro_app_class_id() {
                return pro_app_class_id;
            }
        }
    }
}

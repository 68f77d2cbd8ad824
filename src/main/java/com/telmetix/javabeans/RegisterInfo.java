/*
 * Wraps a result made of a boolean flag, a message String and a nested UserEntity holding many
 * user fields. Values are placed by setters and read by getters with no checking or conversion,
 * and the nested user is held by reference. Many UserEntity fields are typed Object, so they
 * accept any value and must be type-checked by whoever reads them, while a few are fixed as String
 * or int. Neither class implements Serializable.
 */
package com.telmetix.javabeans;

public class RegisterInfo {

    /**
     * Defaults to false, so a RegisterInfo whose flag was never set reads as false through isFlag.
     */
    private boolean flag;
    private String msg;

    /**
     * Null until setUser runs, so callers of getUser must handle null before reading nested
     * fields.
     */
    private UserEntity user;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * Uses the is prefix that the JavaBeans convention gives boolean getters, and pairs with
     * setFlag.
     */
    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public UserEntity getUser() {
        return user;
    }

    /**
     * Static nested, so a UserEntity can be created without an enclosing RegisterInfo and attached
     * later through setUser.
     */
    public static class UserEntity {
        private String id;
        /**
         * Typed as Object like the other Object fields below, so a String, a number or null is
         * kept exactly as given.
         */
        private Object name;
        private String nick_name;
        private String image;
        private Object user_image;
        /**
         * Held as a plain String; the getter returns exactly what the setter stored.
         */
        private String password;
        private String email;
        /**
         * type and isactive are ints, so when never set they read as 0, the same as an explicit 0.
         */
        private int type;
        private String reg_date;
        private Object end_date;
        private int isactive;
        private Object real_name;
        private Object province;
        private Object from_client;
        private Object city;
        private Object sex;
        private Object birthday;
        private Object constellation;
        private Object one_of12animals;
        private Object blood_type;
        private Object phone;
        private Object about_me;
        /**
         * points is a String rather than a number, so arithmetic on it needs parsing by the
         * caller, and a non-numeric value is stored as it is.
         */
        private String points;
        private Object extra_email;
        /**
         * qq and msn, like extra_email, are typed Object and pass through their setters and
         * getters unchanged.
         */
        private Object qq;
        private Object msn;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(Object name) {
            this.name = name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setUser_image(Object user_image) {
            this.user_image = user_image;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public void setEnd_date(Object end_date) {
            this.end_date = end_date;
        }

        public void setIsactive(int isactive) {
            this.isactive = isactive;
        }

        public void setReal_name(Object real_name) {
            this.real_name = real_name;
        }

        public void setProvince(Object province) {
            this.province = province;
        }

        public void setFrom_client(Object from_client) {
            this.from_client = from_client;
        }

        public void setCity(Object city) {
            this.city = city;
        }

        public void setSex(Object sex) {
            this.sex = sex;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public void setConstellation(Object constellation) {
            this.constellation = constellation;
        }

        public void setOne_of12animals(Object one_of12animals) {
            this.one_of12animals = one_of12animals;
        }

        public void setBlood_type(Object blood_type) {
            this.blood_type = blood_type;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public void setAbout_me(Object about_me) {
            this.about_me = about_me;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setExtra_email(Object extra_email) {
            this.extra_email = extra_email;
        }

        public void setQq(Object qq) {
            this.qq = qq;
        }

        public void setMsn(Object msn) {
            this.msn = msn;
        }

        /**
         * The getters below return stored references directly; an Object field needs an instanceof
         * check or cast before use, and a wrong cast throws ClassCastException.
         */
        public String getId() {
            return id;
        }

        public Object getName() {
            return name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getImage() {
            return image;
        }

        public Object getUser_image() {
            return user_image;
        }

        public String getPassword() {
            return password;
        }

        public String getEmail() {
            return email;
        }

        public int getType() {
            return type;
        }

        public String getReg_date() {
            return reg_date;
        }

        public Object getEnd_date() {
            return end_date;
        }

        public int getIsactive() {
            return isactive;
        }

        public Object getReal_name() {
            return real_name;
        }

        public Object getProvince() {
            return province;
        }

        public Object getFrom_client() {
            return from_client;
        }

        public Object getCity() {
            return city;
        }

        public Object getSex() {
            return sex;
        }

        public Object getBirthday() {
            return birthday;
        }

        public Object getConstellation() {
            return constellation;
        }

        public Object getOne_of12animals() {
            return one_of12animals;
        }

        public Object getBlood_type() {
            return blood_type;
        }

        public Object getPhone() {
            return phone;
        }

        public Object getAbout_me() {
            return about_me;
        }

        public String getPoints() {
            return points;
        }

        public Object getExtra_email() {
            return extra_email;
        }

        public Object getQq() {
            return qq;
        }

        public Object getMsn() {
            return msn;
        }
    }
}

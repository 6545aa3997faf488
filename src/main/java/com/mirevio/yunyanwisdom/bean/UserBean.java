/*
 * Login result holding a token and a nested InfoBean with the user's profile; the outer class and
 * InfoBean both carry error fields.
 */
package com.mirevio.yunyanwisdom.bean;

public class UserBean extends ErrorBean {
    public InfoBean info;
    public String token;

    public static class InfoBean extends ErrorBean {
        public int user_id;
        public String user_nick;
        public String mobile;
        public String birthday;
        public String head_url;
        public int user_sex;
        public int source;
    }
}

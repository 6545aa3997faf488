/*
 * Fields of one active post, with the author's nickname and avatar plus comment, view and
 * collection counts.
 */
package com.mirevio.yunyanwisdom.bean;

public class ActiveBean extends ErrorBean {
    public int id;
    public String title;
    public String cover_pic;
    public int user_id;
    public String head_url;
    public String user_nick;
    public int comment_num;
    public int view_num;
    public int collection_num;
    public String create_time;


}

/*
 * One home news entry with several cover images, counts, and an is_top flag stored as an int.
 */
package com.mirevio.yunyanwisdom.bean;

public class HomeNewsBean extends ErrorBean {
    public int id;
    public String title;
    public String[] cover_pic;
    public int comment_num;
    public int is_top;
    public int view_num;
    public String create_time;
}

/*
 * One collected item that points to a news entry by news_id and has several cover pictures.
 */
package com.mirevio.yunyanwisdom.bean;

public class CollectionBean extends ErrorBean {
    public int id;
    public String title;
    public String[] cover_pic;
    public int news_id;
    public int type;
    public String create_time;
    public int comment_num;

    public boolean isSelected;//选中状态
}

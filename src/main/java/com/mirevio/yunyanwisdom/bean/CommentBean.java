/*
 * A comment on a news entry, linked by news_id and a numeric type.
 */
package com.mirevio.yunyanwisdom.bean;

public class CommentBean extends ErrorBean {
    public int id;
    public String title;
    public int type;
    public String content;
    public int news_id;
    public String create_time;
}

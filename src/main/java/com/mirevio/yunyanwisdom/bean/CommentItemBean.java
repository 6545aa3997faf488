/*
 * One comment as shown in a list, with the writer's nickname and avatar.
 */
package com.mirevio.yunyanwisdom.bean;

public class CommentItemBean extends ErrorBean {
    public int id;
    public String head_url; //用户头像地址
    public String content;
    public String user_nick;
    public String create_time;
}

/*
 * A full photo post with its text, the author's id, nickname and avatar, an ordered list of
 * picture addresses, a like flag, the time and a share address.
 */
package com.mirevio.yunyanwisdom.bean;

import java.util.ArrayList;

public class PhotoDetailBean extends ErrorBean {
    public int id;
    public String title;
    public String head_url;
    public int user_id;
    public String content;
    public ArrayList<String> pic_url;
    public String user_nick;
    public boolean is_fabulous;//当前获取用户是否点赞
    public String create_time;
    public String share_url;
}

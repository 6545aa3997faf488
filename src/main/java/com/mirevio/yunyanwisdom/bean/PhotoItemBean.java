/*
 * The data for one MyPhotoAdapter card; unlike most beans here, it has no error fields.
 */
package com.mirevio.yunyanwisdom.bean;

public class PhotoItemBean {
    public int id;
    public String title;
    public String cover_pic;
    public int comment_num;
    public int view_num;
    public String create_time;
}

/*
 * A full news article with its body, author and source, like and collection flags, the like,
 * collection and view counts, a category id and a share address.
 */
package com.mirevio.yunyanwisdom.bean;

public class NewsDetailBean extends ErrorBean {
    public int id;
    public String title;
    public String author;
    public String source;
    public String content;
    public boolean is_fabulous;
    public boolean is_collection;
    public int likes_num;
    public int collection_num;
    public int view_num;
    public int class_id;
    public String share_url;
}

/*
 * One banner entry: a picture, a link address, a numeric type and a creation time.
 */
package com.mirevio.yunyanwisdom.bean;

public class BannerBean extends ErrorBean {
    public int id;
    public String title;
    public String pic_url;
    public int type;
    public String href_url;
    public String create_time;
}

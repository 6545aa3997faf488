/*
 * One news category, with its name and picture address.
 */
package com.mirevio.yunyanwisdom.bean;

public class NewsCategoryBean extends ErrorBean {
    public int id;
    public String class_name;
    public String class_pic;
}

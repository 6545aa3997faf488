/*
 * The reply to a create call, carrying the new record's id.
 */
package com.mirevio.yunyanwisdom.bean;

public class SendBean extends ErrorBean {
    /**
     * The -1 default marks an id that has not been set.
     */
    public int id = -1; //新增数据的id
}

package com.mirevio.yunyanwisdom.bean;

public class AboutBean extends ErrorBean {
    private String content;

    public String getContent() {
        return content;
    }
}

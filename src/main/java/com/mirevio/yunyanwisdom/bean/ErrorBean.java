package com.mirevio.yunyanwisdom.bean;

/**
 * Base class for response beans, holding a message, an error code and the request address.
 */
public class ErrorBean {
    public String msg;
    public int error_code;
    public String request_url;
}

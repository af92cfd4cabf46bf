/*
 * Holds a server reply; it has no setters or constructor, so fields keep their defaults unless
 * filled reflectively.
 */
package com.zenravan.cl_h5_sdk.bean;

import com.google.gson.JsonArray;

/**
 * 服务器返回数据 {code, msg, data}
 */
public class BaseBean {
    private int code;
    private String msg;
    private JsonArray data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonArray getData() {
        return data;
    }
}

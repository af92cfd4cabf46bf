package com.zenravan.cl_h5_sdk.bean;

/**
 * h5页面角色数据
 */
public class JsRoleBean {
    public String upType;

    public void setUpType(String upType) {
        this.upType = upType;
    }
}

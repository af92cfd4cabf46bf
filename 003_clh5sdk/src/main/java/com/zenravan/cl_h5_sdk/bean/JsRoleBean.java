/*
 * Role data in public string fields; only upType also has a setter.
 */
package com.zenravan.cl_h5_sdk.bean;

/**
 * h5页面角色数据
 */
public class JsRoleBean {
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public String role_level;
    public String upType;

    public void setUpType(String upType) {
        this.upType = upType;
    }
}

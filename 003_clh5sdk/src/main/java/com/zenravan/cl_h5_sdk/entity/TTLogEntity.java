/*
 * Gathers the fields of one log record through setters: device identifiers, app, SDK and OS
 * versions, the channel, an action, a payment amount and a registered user name. In initMap it
 * writes each one through encode into the inherited map. Unlike InitEntity it has channel, action,
 * money and username, and no idfa, idfv, androidid or sign.
 */
package com.zenravan.cl_h5_sdk.entity;

/**
 * 头条日志数据类
 */
public class TTLogEntity extends BaseEntity {

    private String imei;
    private String imei_2;
    private String oaid;
    private int pid;
    private int gd;
    private String model;
    private String app_version;
    private String sdk_version;
    private int time;
    private String os_version;
    private String device_id;
    private String channel;
    private String action;
    /**
     * money is held as a String, so the amount's format is whatever the caller passes. Nothing
     * here rounds or converts it.
     */
    private String money;
    private String username;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImei_2(String imei_2) {
        this.imei_2 = imei_2;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setGd(int gd) {
        this.gd = gd;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * initMap puts all fifteen keys whether or not their setters were called. Fields never set go
     * in as 0 for ints and pass null to encode for Strings. The key strings are the wire names, so
     * renaming one changes what is sent.
     */
    @Override
    protected void initMap() {
        map.put("imei", encode(imei));
        map.put("imei_2", encode(imei_2));
        map.put("oaid", encode(oaid));
        map.put("pid", encode(pid));
        map.put("gd", encode(gd));
        map.put("model", encode(model));
        map.put("app_version", encode(app_version));
        map.put("sdk_version", encode(sdk_version));
        map.put("time", encode(time));
        map.put("os_version", encode(os_version));
        map.put("device_id", encode(device_id));
        map.put("channel", encode(channel));
        map.put("action", encode(action));
        map.put("money", encode(money));// 支付金额
        map.put("username", encode(username));// 注册用户名
    }
}

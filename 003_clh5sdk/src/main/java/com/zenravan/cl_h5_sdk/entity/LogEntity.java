/*
 * Register-event request body. It holds device, channel and account fields behind plain getters
 * and setters, and initMap copies them into the request map as text under matching keys, together
 * with a fixed action of register. Unset strings turn into empty text and unset ints into "0"
 * through the encode helpers, so every key is always present.
 */
package com.zenravan.cl_h5_sdk.entity;

/**
 * 注册数据收集类
 */
public class LogEntity extends BaseEntity {

    private String imei;
    private String imei_2;
    private String oaid;
    private int pid;
    private int gd;
    private String model;
    private String app_version;
    private String sdk_version;
    /**
     * Holds seconds, as the map comment says; a millisecond timestamp would not fit in an int.
     */
    private int time;
    private String os_version;
    private String device_id;
    private String user_name;
    /**
     * Sent as decimal text under the same key; if it is never set, "0" is sent.
     */
    private int over_one_min;

    public int getOver_one_min() {
        return over_one_min;
    }

    public void setOver_one_min(int over_one_min) {
        this.over_one_min = over_one_min;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei_2() {
        return imei_2;
    }

    public void setImei_2(String imei_2) {
        this.imei_2 = imei_2;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getGd() {
        return gd;
    }

    public void setGd(int gd) {
        this.gd = gd;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @Override
    protected void initMap() {
        // Each call writes every key again, so the map reflects the fields as they are at request
        // time; only action is constant.
        map.put("action", "register");
        map.put("over_one_min", encode(over_one_min));
        // A null or empty IMEI is sent as "", so devices without one still send the key.
        map.put("imei", encode(imei));// 首个IMEI号
        map.put("imei_2",encode(imei_2));// 第二个imei号
        map.put("oaid", encode(oaid));// oaid
        // encode(int) gives plain decimal text, so a pid of 42 is sent as "42".
        map.put("pid", encode(pid));// 渠道id
        map.put("gd", encode(gd));
        map.put("model", encode(model));// 手机型号
        map.put("app_version", encode(app_version));// app版本号
        map.put("sdk_version", encode(sdk_version));// sdk版本号
        map.put("time", encode(time));// 秒时间戳
        map.put("os_version", encode(os_version));// 安卓版本号
        map.put("device_id", encode(device_id));// 设备id
        map.put("user_name", encode(user_name));// 注册用户名
    }
}

/*
 * Collects the fields of the SDK init request through setters. When initMap runs, it writes each
 * field into the map inherited from BaseEntity under its form key, and passes every value through
 * encode first. The class only fills the map. Building, signing and sending the request happen
 * elsewhere.
 */
package com.zenravan.cl_h5_sdk.entity;

/**
 * 初始化请求数据类
 */
public class InitEntity extends BaseEntity {

    /**
     * A setter that is never called leaves an int field at 0 and a String field at null. initMap
     * still passes that value to encode and puts it under its key.
     */
    private int pid;
    private int gd;
    private String idfa;
    private String idfv;
    private String imei;
    private String imei_2;
    private String oaid;
    private String androidid;
    private String model;
    private String device_id;
    private String app_version;
    private String sdk_version;
    private String os_version;
    private int time;
    private String sign;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setGd(int gd) {
        this.gd = gd;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImei_2(String imei_2) {
        this.imei_2 = imei_2;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Each key string is the exact form field name, so changing a key changes the request. The
     * setter names copy these keys, underscores included. sign is put in like any other field, so
     * the map gets whatever sign holds at the moment initMap runs.
     */
    @Override
    protected void initMap() {
        map.put("pid", encode(pid));// 渠道id
        map.put("gd", encode(gd));
        map.put("idfa", encode(idfa));
        map.put("idfv", encode(idfv));
        map.put("imei", encode(imei));// 首个IMEI号
        map.put("imei_2", encode(imei_2));// 第二个imei号
        map.put("oaid", encode(oaid));
        map.put("androidid", encode(androidid));
        map.put("model", encode(model));// 手机型号
        map.put("device_id", encode(device_id));// 设备id
        map.put("app_version", encode(app_version));// app版本号
        map.put("sdk_version", encode(sdk_version));// sdk版本号
        map.put("os_version", encode(os_version));// 安卓版本号
        map.put("time", encode(time));// 秒时间戳
        map.put("sign", encode(sign));// 签名
    }
}

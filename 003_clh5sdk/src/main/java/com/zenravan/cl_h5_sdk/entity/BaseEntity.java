/*
 * Base for request bodies: subclasses fill the shared map in initMap, and getRequestFiledMap runs
 * initMap on each call before returning that same map.
 */
package com.zenravan.cl_h5_sdk.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求数据类基类
 */
public abstract class BaseEntity {

    protected Map<String, String> map;
    public BaseEntity() {
        map = new HashMap<>();
    }

    public Map<String, String> getRequestFiledMap(){
        initMap();
        return map;
    }

    public String encode(String str){
        // Null or empty text becomes "", so an unset field still gives a value.
        return TextUtils.isEmpty(str)?"":str;
    }

    public String encode(int num) {
        return num+"";
    }

    protected abstract void initMap();
}

/*
 * String-to-string config store with typed getters. Each getter reads the raw text through
 * getString and parses it with the matching wrapper parse method. A missing key gives null, except
 * getInt, which gives 0. Text that does not parse throws NumberFormatException, except in
 * getBoolean.
 */
package com.zenravan.cl_h5_sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * sdk参数Map封装
 */
public class SDKParams {

    private Map<String, String> configs = new HashMap<>();

    public SDKParams() {

    }

    /**
     * Each entry is copied into this object's own HashMap, so later changes to the caller's map do
     * not show here; a null map gives an empty store.
     */
    public SDKParams(Map<String, String> map) {
        this();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                put(key, map.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public String getString(String key) {
        // A key stored with a null value and an absent key both come back as null.
        if (configs.containsKey(key)) {
            return configs.get(key);
        }else {
            return null;
        }
    }

    /**
     * Parses the stored text, so "42" gives 42, and a missing key gives 0. Text that is not a
     * number throws NumberFormatException.
     */
    public int getInt(String key) {
        String value = getString(key);
        return value==null ? 0 : Integer.parseInt(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value==null ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value==null ? null : Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value==null ? null : Long.parseLong(value);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Boolean.parseBoolean never throws: only "true", in any letter case, gives true, so "1"
        // gives false.
        return value==null ? null : Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value==null ? null : Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value==null ? null : Byte.parseByte(value);
    }

    @Override
    public String toString() {
        // Writes one key=value line per entry, in HashMap iteration order, which is not fixed.
        StringBuilder m = new StringBuilder();
        Set<String> keys = configs.keySet();
        for (String key : keys) {
            m.append(key);
            m.append("=");
            m.append(configs.get(key));
            m.append("\n");
        }

        return m.toString();
    }

}

/*
 * Reads one key from a Gson object, giving "" or 0 when the key is absent or JSON null. Any other
 * value goes to Gson's getAsString or getAsInt, which throw on values they cannot convert, such as
 * "abc" read as an int.
 */
package com.zenravan.cl_h5_sdk.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * json取值，缺失或为null时返回 "" 或 0
 */
public class JsonUtil {

    public static String getJsonString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static int getJsonInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }
}

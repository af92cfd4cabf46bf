/*
 * Reads one ad's display settings from a JSON object once, at construction, into final fields that
 * only getters expose afterwards.
 */
package com.tencent.tbs.ad.plugin.info;

import org.json.JSONObject;

/**
 * 广告展示信息：样式、关闭选项、key、宽度、广告id、位置(1底部 2顶部)、展示模式
 */
public class AdInfo {
    private final int style;
    private final String closeOption;
    private final String key;
    private final int width;
    private final String adId;
    private final int position;
    private final int displayMode;

    /**
     * A missing key never throws. style, position and displayMode fall back to 0, key to "",
     * closeOption and adId to "0", and width to 200. A value of another type is coerced where
     * org.json can coerce it, so "12" gives 12; anything else takes the same fallback.
     */
    public AdInfo(JSONObject json) {
        style = json.optInt("style");
        closeOption = json.optString("closeOption", "0");
        key = json.optString("key");
        width = json.optInt("width", 200);
        adId = json.optString("adId", "0");
        position = json.optInt("position");
        displayMode = json.optInt("displayMode");
    }

    public int getStyle() {
        return style;
    }

    public String getCloseOption() {
        return closeOption;
    }

    public String getKey() {
        return key;
    }

    public int getWidth() {
        return width;
    }

    public String getAdId() {
        return adId;
    }

    public int getPosition() {
        return position;
    }

    public int getDisplayMode() {
        return displayMode;
    }
}

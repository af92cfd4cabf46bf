/*
 * Keeps a process-wide, ordered list of the ad slot units that pages set, with at most one unit
 * for each non-null adPos. Setting a slot again replaces its unit at the same index. getAdInfo
 * reads units back by that index. Both methods lock the single instance.
 */
package com.tencent.tbs.ad.plugin.info;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面设置的广告位信息，同一广告位(adPos)再次设置时替换
 */
public class AdInfoHolder {
    private static final AdInfoHolder instance = new AdInfoHolder();
    private final List<JSONObject> units = new ArrayList<>();

    public static AdInfoHolder getInstance() {
        return instance;
    }

    public synchronized void setAdInfoUnit(String ifShowAd, String adType, String adPos, String appId, String adId,
                                           String adShape, String adUrl, String adOpenType) {
        // org.json's put removes the name when the value is null, so any null argument is simply
        // absent from the unit.
        JSONObject unit = new JSONObject();
        try {
            unit.put("ifShowAd", ifShowAd).put("adType", adType).put("adPos", adPos).put("appId", appId)
                    .put("adId", adId).put("adShape", adShape).put("adUrl", adUrl).put("adOpenType", adOpenType);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can come from
            // these literal names and String values, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // This takes the first unit whose adPos equals the new one. A null adPos never equals
        // anything, so such a unit is always appended.
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).optString("adPos").equals(adPos)) {
                units.set(i, unit);
                return;
            }
        }
        units.add(unit);
    }

    /** The unit at this position as JSON text, "" when there is none. */
    public synchronized String getAdInfo(int position) {
        // The position is an index in setting order, not a place on screen. A negative or
        // too-large index gives "".
        return position >= 0 && position < units.size() ? units.get(position).toString() : "";
    }
}

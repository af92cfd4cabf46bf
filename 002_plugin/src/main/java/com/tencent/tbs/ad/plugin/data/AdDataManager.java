/*
 * Keeps one process-wide store of ad JSON objects keyed by their "key", in insertion order, and
 * answers lookups by key, key prefix, type, ad id or app URL. Alongside the store it tracks which
 * web views each key is attached to. It also caches one ad config fetched over HTTP from the ad
 * service, and forwards event records to the reporter. Every method that touches the maps or the
 * cached config is synchronized on the single instance.
 */
package com.tencent.tbs.ad.plugin.data;

import android.content.Context;

import com.tencent.tbs.ad.plugin.download.AdDownloadHandler;
import com.tencent.tbs.ad.plugin.report.AdEventReporter;
import com.tencent.tbs.common.config.DefaultConfigurationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件的广告库：广告信息(JSON)按 "key" 保存；广告配置取自广告服务
 */
public class AdDataManager {
    private static final AdDataManager instance = new AdDataManager();
    /**
     * Insertion order decides which ad a lookup finds first and the order of query results.
     */
    private final Map<String, JSONObject> ads = new LinkedHashMap<>();
    private final Map<String, List<Object>> attached = new HashMap<>();
    /**
     * The last config fetched successfully, with configTime holding the wall-clock milliseconds of
     * that fetch.
     */
    private JSONObject config;
    private long configTime;

    public static AdDataManager getInstance() {
        return instance;
    }

    public synchronized void saveAdInfo(JSONObject info) {
        // A missing key reads as "", so such an ad is not stored; a second save under a key
        // replaces the ad but keeps its original position in the order.
        String key = info.optString("key");
        if (!key.isEmpty()) {
            ads.put(key, info);
        }
    }

    public synchronized JSONObject getAdInfo(String key) {
        return key == null ? null : ads.get(key);
    }

    /** The ad whose app is at this URL, or null. */
    public synchronized JSONObject getAdInfoByAppUrl(String appUrl) {
        // Returns the first match in insertion order; an empty appUrl matches the first ad that
        // has no appUrl, since optString gives "" for it.
        for (JSONObject info : ads.values()) {
            if (appUrl != null && appUrl.equals(info.optString("appUrl"))) {
                return info;
            }
        }
        return null;
    }

    public synchronized boolean hasAd(Context context, String key) {
        // The context is not used.
        return key != null && ads.containsKey(key);
    }

    public synchronized void removeAd(String key) {
        // Unlike releaseAd, this leaves the key's web view attachments in place.
        ads.remove(key);
    }

    /** Drops the ad and its web view attachments. */
    public synchronized void releaseAd(String key) {
        ads.remove(key);
        attached.remove(key);
    }

    /** The ad under this key, when its ad id is this one (or none is asked for). */
    public synchronized JSONObject queryAdInfo(Context context, String key, String adId) {
        // With a null or empty adId, any ad under the key is returned.
        JSONObject info = getAdInfo(key);
        return info != null && matches(info, adId) ? info : null;
    }

    /** Up to count ads whose key starts with key and whose ad id is adId (or any when empty). */
    public synchronized JSONArray queryAdList(Context context, String key, String adId, int count) {
        JSONArray list = new JSONArray();
        for (JSONObject info : ads.values()) {
            // A null key acts as the prefix "", which matches every ad; e.g. key "top" with count
            // 1 returns only the first of "top-banner" and "top-2". A count of zero or less gives
            // an empty array.
            if (list.length() < count && info.optString("key").startsWith(key == null ? "" : key) && matches(info, adId)) {
                list.put(info);
            }
        }
        return list;
    }

    public synchronized JSONArray queryAdListByType(Context context, String adId, int adType) {
        JSONArray list = new JSONArray();
        for (JSONObject info : ads.values()) {
            // A missing "type" reads as 0, so ads without one match adType 0; unlike queryAdList,
            // there is no limit on the count.
            if (info.optInt("type") == adType && matches(info, adId)) {
                list.put(info);
            }
        }
        return list;
    }

    private static boolean matches(JSONObject info, String adId) {
        return adId == null || adId.isEmpty() || adId.equals(info.optString("adId"));
    }

    /** The state of the ad's app (AdDownloadHandler.STATE_*), -1 for an unknown key. */
    public int getAdState(Context context, String key) {
        JSONObject info = getAdInfo(key);
        if (info == null) {
            return -1;
        }
        return AdDownloadHandler.getInstance().getAppState(context, info.optString("appUrl"), info.optString("packageName"));
    }

    public synchronized void attachAdToWebView(Object webView, String key) {
        // The list for a key is created on first attach; the same view is added only once, as
        // compared by equals.
        List<Object> views = attached.get(key);
        if (views == null) {
            views = new ArrayList<>();
            attached.put(key, views);
        }
        if (!views.contains(webView)) {
            views.add(webView);
        }
    }

    public synchronized void detachAdFromWebView(Object webView, String key) {
        List<Object> views = attached.get(key);
        // An unknown key is ignored, and a list left empty stays in the map.
        if (views != null) {
            views.remove(webView);
        }
    }

    /**
     * The ad config for this ad id; with checkTime, a config fetched for the same ad id is kept for
     * its expireSeconds.
     */
    public synchronized JSONObject loadAdConfig(boolean checkTime, String adId, String appUrl) {
        // The cache is used only when checkTime is set, the cached config's "gdtAd" equals adId,
        // and it is younger than expireSeconds; e.g. with 60 it is reused up to 59999 ms. A
        // missing expireSeconds reads as 0, and a null adId never matches, so both always refetch.
        if (checkTime && config != null && config.optString("gdtAd").equals(adId)
                && System.currentTimeMillis() - configTime < config.optLong("expireSeconds") * 1000) {
            return config;
        }
        JSONObject fetched = fetchAdConfig(null, adId, appUrl);
        // A failed fetch returns null but leaves the previous config and its time cached.
        if (fetched != null) {
            config = fetched;
            configTime = System.currentTimeMillis();
        }
        return fetched;
    }

    /** Asks the ad service for the config; null when it can't be had. */
    public JSONObject fetchAdConfig(Context context, String adId, String appUrl) {
        try {
            // The query is appended as it stands to the service URL; the appUrl parameter is left
            // out when appUrl is null, and a null adId is sent as empty.
            String query = "config?gdtAd=" + URLEncoder.encode(adId == null ? "" : adId, "UTF-8")
                    + (appUrl == null ? "" : "&appUrl=" + URLEncoder.encode(appUrl, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    DefaultConfigurationManager.getInstance().getAdServiceUrl() + query).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns no more bytes, collecting the whole body before it is
                // parsed.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                // The connection is closed whether or not reading succeeded.
                connection.disconnect();
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public void recordAdEvent(String eventType, String adId, String appUrl, String type, String department,
                              String recordUuid) {
        // After "record", the arguments alternate a field name and its value.
        AdEventReporter.send(AdEventReporter.report("record", "event", eventType, "adId", adId, "appUrl", appUrl,
                "type", type, "department", department, "uuid", recordUuid));
    }

    public void recordAdEventBrief(String eventType, String adId, String appUrl, String type, String department) {
        // The same record with no uuid.
        recordAdEvent(eventType, adId, appUrl, type, department, null);
    }
}

/*
 * Sends "stat" reports through AdEventReporter. It also keeps an in-memory set of package names
 * marked as installed, which lasts as long as the process. Access to the set locks the single
 * instance.
 */
package com.tencent.tbs.ad.plugin.report;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 广告统计上报，并记录经广告安装、已运行的应用
 */
public class AdStatReporter {
    public static final int STAT_INSTALL = 5;
    private static final AdStatReporter instance = new AdStatReporter();
    private final Set<String> installed = new HashSet<>();

    public static AdStatReporter getInstance() {
        return instance;
    }

    /**
     * A null name is ignored and a repeated name is stored once. The context plays no part.
     */
    public synchronized void markInstalled(Context context, String packageName) {
        if (packageName != null) {
            installed.add(packageName);
        }
    }

    /**
     * null was never added, so a null name gives false.
     */
    public synchronized boolean isInstalled(String packageName) {
        return installed.contains(packageName);
    }

    public void reportStat(Context context, String packageName, String stat) {
        AdEventReporter.send(AdEventReporter.report("stat", "packageName", packageName, "stat", stat));
    }

    public void reportAdStat(Context context, JSONObject adInfo, int stat) {
        // stat goes into the JSON as a number. adInfo must not be null.
        AdEventReporter.send(AdEventReporter.report("stat", "key", adInfo.optString("key"),
                "adId", adInfo.optString("adId"), "stat", stat));
    }
}

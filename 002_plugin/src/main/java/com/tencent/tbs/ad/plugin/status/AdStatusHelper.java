/*
 * Sends "status" reports about ad page events through AdEventReporter's background sender,
 * carrying the event, the ad page URL and the host page URL.
 */
package com.tencent.tbs.ad.plugin.status;

import com.tencent.tbs.ad.plugin.report.AdEventReporter;

/**
 * 广告页状态上报：事件、广告页url、所在主页面url
 */
public class AdStatusHelper {
    private static final AdStatusHelper instance = new AdStatusHelper();

    public static AdStatusHelper getInstance() {
        return instance;
    }

    public void report(String event, String adUrl, String pageUrl) {
        reportWithExtra(event, adUrl, pageUrl, null);
    }

    public void reportWithExtra(String event, String adUrl, String pageUrl, String extra) {
        // A null field, such as the extra that report() passes, is left out of the JSON.
        AdEventReporter.send(AdEventReporter.report("status", "event", event, "adUrl", adUrl, "pageUrl", pageUrl,
                "extra", extra));
    }
}

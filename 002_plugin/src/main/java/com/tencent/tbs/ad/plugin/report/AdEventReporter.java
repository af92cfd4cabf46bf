/*
 * Builds flat JSON reports of ad events and posts them to the "report" endpoint of the ad service.
 * report() makes an object holding "kind" and the given name/value pairs. send() queues it on one
 * background thread, which POSTs each report in the order queued. The base URL is read from
 * DefaultConfigurationManager for each report as it is sent. Every reporting method here, and
 * AdStatReporter and AdStatusHelper, goes through these two static methods.
 */
package com.tencent.tbs.ad.plugin.report;

import android.content.Context;

import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.jsapi.JsapiCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告事件上报，发往广告服务的 report 接口(后台线程)
 */
public class AdEventReporter {
    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_SHOW = 2;
    public static final int TYPE_CLOSE = 3;
    private static final AdEventReporter instance = new AdEventReporter();
    /**
     * A single worker sends reports one at a time, so a slow POST delays every report queued after
     * it.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static AdEventReporter getInstance() {
        return instance;
    }

    /** Posts the report to the ad service, in order, off the calling thread. */
    public static void send(final JSONObject report) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(DefaultConfigurationManager.getInstance().getAdServiceUrl() + "report");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(report.toString().getBytes("UTF-8"));
                    }
                    // Reading the response code sends the request and waits for the reply. The
                    // response body is not read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        });
    }

    /** A report of this kind with these name, value pairs; a null value leaves its name out. */
    public static JSONObject report(String kind, Object... fields) {
        try {
            JSONObject report = new JSONObject().put("kind", kind);
            // Fields are read as pairs: a name at each even index, then its value. An odd count
            // drops the trailing name, so ("a", 1, "b") gives {"kind", "a":1}. A name that is not
            // a String throws ClassCastException.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                report.put((String) fields[i], fields[i + 1]);
            }
            return report;
        } catch (JSONException e) {
            // put can throw here for a null name or a non-finite double value.
            throw new IllegalStateException(e);
        }
    }

    public void reportEvent(Context context, String url, String type, String extra) {
        // A null url, type or extra is left out of the report.
        send(report("event", "url", url, "type", type, "extra", extra));
    }

    public void reportEventWithPackage(Context context, String appUrl, String type, String extra, String packageName) {
        send(report("event", "url", appUrl, "type", type, "extra", extra, "packageName", packageName));
    }

    public void reportError(Context context, String url, String errorCode) {
        send(report("error", "url", url, "errorCode", errorCode));
    }

    public void reportAdInfoEvent(Context context, int type, String action, JSONObject adInfo) {
        // type goes into the JSON as a number. adInfo must not be null. A missing key or adId is
        // sent as "".
        send(report("adInfo", "type", type, "action", action, "key", adInfo.optString("key"),
                "adId", adInfo.optString("adId")));
    }

    /** "-1" when there is no report URL, else "0" once the report is on its way. */
    public String reportAd(String appUrl, String type, String reportUrl, JsapiCallback callback) {
        if (reportUrl == null || reportUrl.isEmpty()) {
            return "-1";
        }
        // page always holds a string, because getCallbackUrl turns a missing callback or URL into
        // "".
        send(report("ad", "reportUrl", reportUrl, "appUrl", appUrl, "type", type, "page", getCallbackUrl(callback)));
        return "0";
    }

    /** The calling page's URL. */
    public String getCallbackUrl(JsapiCallback callback) {
        return callback == null || callback.getUrl() == null ? "" : callback.getUrl();
    }
}

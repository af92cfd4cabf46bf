/*
 * Builds a Robolectric activity whose content is a FrameLayout holding one engine WebView, which
 * starts loading a fixed article URL. exec sends a method name and its JSON arguments to
 * AdPartnerHelper, along with that same URL, the info map holding the page and the activity, and a
 * callback whose id is the method name. Answers that come back through the callback are stored in
 * answers. download and ad build a download parameter and an ad JSON object for tests.
 * startAdService reads the ad service URL from the shared configuration singleton.
 */
package com.tencent.tbs.ad.plugin;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.jsapi.IDownloadParam;
import com.tencent.tbs.common.jsapi.JsapiCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import adserver.AdServer;

/** Test helper: the engine's part, a page web view in a FrameLayout and what the engine hands in. */
public class AdRun {
    /**
     * setup drives the activity through create, start and resume, so views can be attached at
     * once.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout frame = new FrameLayout(activity);
    public final WebView page = new WebView(activity);
    /**
     * Keeps insertion order, so tests can see the order answers arrived in; an id that repeats
     * replaces its value but keeps its first position.
     */
    public final Map<String, String> answers = new LinkedHashMap<>();

    public AdRun() {
        frame.addView(page, new FrameLayout.LayoutParams(720, 1280));
        activity.setContentView(frame);
        page.loadUrl("https://news.example.com/article.html");
    }

    public static AdServer startAdService() throws Exception {
        return new AdServer(DefaultConfigurationManager.getInstance().getAdServiceUrl());
    }

    /** The page's JS API callback: its answers are kept by callback id. */
    public JsapiCallback callback(final String callbackId) {
        return new JsapiCallback() {
            public String getCallbackId() {
                return callbackId;
            }

            public Context getContext() {
                return activity;
            }

            public Object getJsHelper() {
                return page;
            }

            public String getUrl() {
                return "https://news.example.com/article.html";
            }

            // Stores the answer under the id passed to onResult, not under callbackId.
            public void onResult(String id, String result) {
                answers.put(id, result);
            }
        };
    }

    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        info.put("webView", page);
        info.put("context", activity);
        return info;
    }

    public String exec(String method, String args) throws Exception {
        // A null args string is passed on as a null JSON object; any non-null string is parsed,
        // and malformed JSON throws JSONException here.
        return AdPartnerHelper.getInstance().execJsApi(method, callback(method), args == null ? null : new JSONObject(args),
                "https://news.example.com/article.html", info());
    }

    public static IDownloadParam download(final String appUrl, final String filePath) {
        return new IDownloadParam() {
            public int getTaskId() {
                // The task id is fixed; getTaskUrl appends it to appUrl as "?task=7".
                return 7;
            }

            public String getUrl() {
                return appUrl;
            }

            public String getTaskUrl() {
                return appUrl + "?task=7";
            }

            public String getFilePath() {
                return filePath;
            }
        };
    }

    /**
     * Puts the five fields under keys named as the parameters, in that order.
     */
    public static JSONObject ad(String key, String adId, int type, String appUrl, String packageName) throws Exception {
        return new JSONObject().put("key", key).put("adId", adId).put("type", type).put("appUrl", appUrl)
                .put("packageName", packageName);
    }
}

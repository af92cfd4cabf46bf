/*
 * Appends to a process-wide list the main page's URL at the moment an ad click navigates it,
 * locking the single instance. Nothing in this class removes entries.
 */
package com.tencent.tbs.ad.plugin.webview;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录广告点击引起的主页面跳转：跳转前主页面的url
 */
public class AdWebViewManager {
    private static final AdWebViewManager instance = new AdWebViewManager();
    private final List<String> navigations = new ArrayList<>();

    public static AdWebViewManager getInstance() {
        return instance;
    }

    public synchronized void recordAdNavigation(IX5WebViewBase mainWebView) {
        // mainWebView must not be null. A null URL is appended as it is.
        navigations.add(mainWebView.getUrl());
    }
}

// Stand-in for the web engine's WebSettings: each setting goes to the system web view's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setLoadWithOverviewMode(boolean flag) {
        settings.setLoadWithOverviewMode(flag);
    }

    public void setUseWideViewPort(boolean flag) {
        settings.setUseWideViewPort(flag);
    }

    public void setSupportMultipleWindows(boolean flag) {
        settings.setSupportMultipleWindows(flag);
    }

    public void setSupportZoom(boolean flag) {
        settings.setSupportZoom(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    // The system web view has had no application cache since API 33: the three app cache
    // settings are taken and have no effect.
    public void setAppCacheMaxSize(long size) {
    }

    /**
     * These are dropped at every API level, even below 33, where the system settings still had app
     * cache.
     */
    public void setAppCachePath(String path) {
    }

    public void setAppCacheEnabled(boolean flag) {
    }

    public void setAllowFileAccess(boolean flag) {
        settings.setAllowFileAccess(flag);
    }

    public void setAllowContentAccess(boolean flag) {
        settings.setAllowContentAccess(flag);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean flag) {
        settings.setMediaPlaybackRequiresUserGesture(flag);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        settings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        settings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }
}

/*
 * Keeps at most one preloaded full-screen ad web view for each integer type. preloadScreenAd
 * creates the view and starts loading it. showScreenAd adds it to the FrameLayout that holds the
 * page's web view, after the page, so it draws on top. hideScreenAd detaches it and forgets it, so
 * a later show needs a new preload.
 */
package com.tencent.tbs.ad.plugin.screen;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.sdk.WebView;

/**
 * 全屏广告：预加载到一个引擎web view，展示时盖在页面web view之上
 */
public class ScreenAdManager {
    private static final ScreenAdManager instance = new ScreenAdManager();
    private final SparseArray<WebView> ads = new SparseArray<>();

    public static ScreenAdManager getInstance() {
        return instance;
    }

    /**
     * A null or empty URL returns false and keeps any earlier ad for the type. Otherwise the new
     * view replaces the type's entry in the map.
     */
    public boolean preloadScreenAd(Context context, int type, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        WebView ad = new WebView(context);
        ad.loadUrl(url);
        ads.put(type, ad);
        return true;
    }

    /** Shows the preloaded ad (or adUrl, when given) over the page; false when it can't. */
    public boolean showScreenAd(Context context, int type, IX5WebViewBase page, String adUrl, String pageUrl,
                                boolean fullScreen, boolean animate) {
        // A non-null adUrl preloads first and replaces the stored ad. An empty one fails that
        // preload, so the ad already held is shown.
        if (adUrl != null) {
            preloadScreenAd(context, type, adUrl);
        }
        WebView ad = ads.get(type);
        // page must not be null. If its view's parent is not a FrameLayout, nothing is attached
        // and the result is false, even right after a preload.
        if (ad == null || !(page.getView().getParent() instanceof FrameLayout)) {
            return false;
        }
        // Adding only an unattached view keeps a repeated show from adding the same child twice;
        // the repeat still returns true. Width always fills the parent, and height fills it only
        // when fullScreen is set.
        if (ad.getParent() == null) {
            ((FrameLayout) page.getView().getParent()).addView(ad, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return true;
    }

    public void hideScreenAd(int type, IX5WebViewBase page) {
        WebView ad = ads.get(type);
        if (ad != null && ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        // The entry is dropped even when the view was never attached. An unknown type is a no-op.
        ads.remove(type);
    }
}

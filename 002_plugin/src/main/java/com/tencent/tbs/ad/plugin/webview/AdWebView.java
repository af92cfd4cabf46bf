/*
 * A FrameLayout that wraps one engine web view, which fills it, together with state flags that
 * AdWebViewAdapter reads and sets. When the ad page calls bubbleAdJs.setWvHeight, the call moves
 * to the UI thread and stores the height in the adapter's AdDisplayInfo. It then asks the adapter
 * for a splice or a top layout, according to spliceMode at that moment. setWebViewClient passes
 * engine callbacks on to an IX5WebViewClient. Each ImageView child counts as a close button, and
 * it is shown or hidden by closeOption both when added and when the option changes.
 */
package com.tencent.tbs.ad.plugin.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 广告web view：引擎web view外的FrameLayout，带有AdWebViewAdapter读写的状态与尺寸。
 * 广告页经 bubbleAdJs.setWvHeight 报告高度，随后按拼接或顶部方式重新布局。
 */
public class AdWebView extends FrameLayout {
    private final WebView webView;
    /**
     * adapter and its mAdDisplayInfo must be set before the first height report, because
     * onHeightReported uses both without a null check.
     */
    private final AdWebViewAdapter adapter;
    private IX5WebViewBase mainWebView;
    private boolean pageLoaded;
    private boolean loadFailed;
    private boolean overlayMode;
    private boolean spliceMode;
    /**
     * A new ad starts allowed, enabled and not hidden, so isCovered is false until a setter
     * changes one of these.
     */
    private boolean allowed = true;
    private boolean adEnabled = true;
    private boolean hidden;
    /**
     * The default of 1 shows close buttons until setCloseOption(0) is called.
     */
    private int closeOption = 1;
    private int adHeight;

    public AdWebView(Context context, boolean splice, AdWebViewAdapter adapter) {
        super(context);
        this.adapter = adapter;
        this.spliceMode = splice;
        webView = new WebView(context);
        // The inner view is added first, so children added later, such as close buttons, draw over
        // it.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the @JavascriptInterface method is callable from page JavaScript, as
        // window.bubbleAdJs.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setWvHeight(final int height) {
                // JavaScript bridge calls do not arrive on the UI thread, so post moves the layout
                // work onto this view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onHeightReported(height);
                    }
                });
            }
        }, "bubbleAdJs");
    }

    /** The ad page's own height: the ad is laid out again, spliced into the page or above it. */
    void onHeightReported(int height) {
        // The height is stored first so the refresh methods read the new value.
        adapter.mAdDisplayInfo.setAdWebViewHeight(height);
        // spliceMode is read when the report comes in, so setSpliceMode decides which layout the
        // next report uses.
        if (spliceMode) {
            adapter.refreshSpliceLayout();
        } else {
            adapter.refreshTopSpliceLayout();
        }
    }

    public View getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setWebViewClient(final IX5WebViewClient client) {
        // Each call installs a new wrapper, replacing the previous one. client must not be null,
        // because every callback calls it unconditionally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request/error form is flattened into code, description and URL. A null
                // description becomes the text "null".
                client.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only these five callbacks are forwarded; every other callback keeps
                // WebViewClient's default.
                client.onReceivedHttpError(view, request, response);
            }
        });
    }

    /** The page's content height, in page pixels. */
    public int getWebContentHeight() {
        // The engine reports this in page pixels. Multiply by getContentScale for device pixels,
        // so 300 at a density of 2.0 gives 600.
        return webView.getContentHeight();
    }

    /** Device pixels per page pixel. */
    public float getContentScale() {
        // This is the screen density, not the page zoom, and it is the same for every page.
        return getResources().getDisplayMetrics().density;
    }

    public void setMainWebView(IX5WebViewBase mainWebView) {
        this.mainWebView = mainWebView;
    }

    public void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }

    public void setOverlayMode(boolean overlay) {
        overlayMode = overlay;
    }

    public void setSpliceMode(boolean splice) {
        spliceMode = splice;
    }

    public void setScrollEnabled(boolean enabled) {
        // Only the scroll bars' visibility changes here; scrolling itself is left as it is.
        webView.setVerticalScrollBarEnabled(enabled);
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    /** 0 hides the close button; any other option shows it. */
    public void setCloseOption(int option) {
        closeOption = option;
        // Running the hook again over existing children updates buttons added before the change.
        // The inner web view is not an ImageView, so it is left alone.
        for (int i = 0; i < getChildCount(); i++) {
            onViewAdded(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ImageView) {
            // GONE means a hidden button takes no space. Any value other than 0, including the
            // default 1, makes it VISIBLE.
            child.setVisibility(closeOption == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setAdHeight(int height) {
        adHeight = height;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** An ad that is hidden, not allowed or not enabled counts as covered: it is not shown. */
    public boolean isCovered() {
        // With hidden false, allowed true and adEnabled false, the ad counts as covered.
        return hidden || !allowed || !adEnabled;
    }

    public void destroy() {
        // The wrapper is detached first, so no parent keeps a view whose engine view is destroyed.
        // After this the object cannot be reused.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        webView.destroy();
    }
}

// Stand-in for the web engine's WebView (the engine is not rebuilt here): a FrameLayout around the
// system android.webkit.WebView, which it hands each call to and whose events it hands back to the
// engine's WebViewClient. It is the engine's IX5WebViewBase, with its settings extension.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

public class WebView extends android.widget.FrameLayout implements IX5WebViewBase {
    private final android.webkit.WebView systemWebView;
    private final WebSettings settings;
    private final X5WebSettingsExtension settingsExtension = new X5WebSettingsExtension();

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(systemWebView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void setWebChromeClient(WebChromeClient client) {
        // The given client is dropped and a plain system client is set, so none of its callbacks
        // run; the engine's WebView passes events to the client it is given.
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient());
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        systemWebView.loadUrl(url, headers);
    }

    private int contentHeight = -1;

    /** The page's content height; a run gives it, as no page is laid out here. */
    public int getContentHeight() {
        return contentHeight >= 0 ? contentHeight : systemWebView.getContentHeight();
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    public void destroy() {
        systemWebView.destroy();
    }

    public String getUrl() {
        return systemWebView.getUrl();
    }

    /** The engine's own view, the system web view inside this frame. */
    public View getView() {
        return systemWebView;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        systemWebView.evaluateJavascript(script, callback);
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        // A new wrapper each call over the one shared settings extension; the engine gives null
        // here when its own core is not loaded, as with the system web view.
        return new IX5WebViewExtension() {
            @Override
            public IX5WebSettingsExtension getSettingsExtension() {
                return settingsExtension;
            }
        };
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only five callbacks are passed on; the rest, such as shouldInterceptRequest, which the
        // engine's client also has, get the system client's defaults.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view,
                                            final android.webkit.WebResourceRequest request,
                                            android.webkit.WebResourceResponse response) {
                client.onReceivedHttpError(WebView.this, new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }
                }, new WebResourceResponse(response.getStatusCode()));
            }

            @Override
            public void onReceivedError(android.webkit.WebView view,
                                        final android.webkit.WebResourceRequest request,
                                        final android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }
                }, new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return error.getErrorCode();
                    }

                    @Override
                    public CharSequence getDescription() {
                        return error.getDescription();
                    }
                });
            }
        });
    }
}

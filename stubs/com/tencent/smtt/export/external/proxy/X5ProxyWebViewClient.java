// Stand-in for the web engine's X5ProxyWebViewClient: hands each event to the client it wraps.
package com.tencent.smtt.export.external.proxy;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class X5ProxyWebViewClient implements IX5WebViewClient {
    private final IX5WebViewClient client;

    public X5ProxyWebViewClient(IX5WebViewClient client) {
        this.client = client;
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return client != null && client.shouldOverrideUrlLoading(view, url);
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request) {
        return client != null && client.shouldOverrideUrlLoading(view, request);
    }

    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    public void onPageFinished(IX5WebViewBase view, String url) {
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    public void onContentSizeChanged(IX5WebViewBase view, int width, int height) {
        if (client != null) {
            client.onContentSizeChanged(view, width, height);
        }
    }

    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest request, WebResourceResponse response) {
        if (client != null) {
            client.onReceivedHttpError(view, request, response);
        }
    }
}

// Stand-in for the web engine's IX5WebViewClient: the page events of an IX5WebViewBase.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

/**
 * Only seven callbacks here; the engine's interface has more, such as shouldInterceptRequest.
 */
public interface IX5WebViewClient {
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request);

    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    void onContentSizeChanged(IX5WebViewBase view, int width, int height);

    void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest request, WebResourceResponse response);
}

// Stand-in for the web engine's IX5WebViewBase, which the engine's WebView implements.
package com.tencent.smtt.export.external.interfaces;

import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public interface IX5WebViewBase {
    View getView();

    String getUrl();

    void loadUrl(String url);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    IX5WebViewExtension getX5WebViewExtension();
}

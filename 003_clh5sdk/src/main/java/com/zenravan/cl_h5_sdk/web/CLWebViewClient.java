/*
 * Adapts the WebView client callbacks to four abstract hooks that a subclass fills in: page start,
 * page finish, URL interception and the Referer value. Every in-page navigation is taken over here
 * and is either handled by the subclass or reloaded with a Referer header. Load errors are only
 * logged.
 */
package com.zenravan.cl_h5_sdk.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public abstract class CLWebViewClient extends WebViewClient {
   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      doOnPageStarted(url);
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true stops the WebView from loading the URL by itself, so any URL the subclass
      // does not handle is loaded here instead, carrying the subclass's Referer.
      boolean isDeal = doShouldOverrideUrlLoading(url);
      if (!isDeal) {
         Map<String, String> map = new HashMap<>();
         map.put("Referer", getRefererUrl());
         view.loadUrl(url, map);
      }
      return true;
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      doOnPageFinished();
   }

   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // The request URL is logged from API 21 and the error description from API 23; older devices
      // log nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Log.i("myh5sdk", "webview error url : " + request.getUrl().toString());
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         CharSequence description = error.getDescription();
         Log.i("myh5sdk", "webview error: " + description);
      }
   }


   /**
    * 网页url加载完毕
    */
   public abstract void doOnPageFinished();

   /**
    * 网页开始加载
    */
   public abstract void doOnPageStarted(String url);

   /**
    * 拦截加载url，处理其他应用
    */
   public abstract boolean doShouldOverrideUrlLoading(String url);

   /**
    * referer
    */
   public abstract String getRefererUrl();

}

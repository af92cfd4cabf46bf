/*
 * Holds the WebView, its settings, the activity and a default chrome client for subclasses; only
 * the activity and chrome client are set here, and the subclass sets the rest.
 */
package com.zenravan.cl_h5_sdk.web;

import android.app.Activity;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebviewManagerParent {

   protected WebSettings webSettings;

   protected Activity mActivity;


   protected WebView webView;
   protected WebChromeClient webChromeClient;

   public WebviewManagerParent(Activity activity) {
      mActivity = activity;
      webChromeClient = new WebChromeClient(); // 作为我们要操作的对象

   }

}

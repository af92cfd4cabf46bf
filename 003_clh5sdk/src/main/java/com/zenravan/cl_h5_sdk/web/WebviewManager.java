/*
 * Turns the host activity into a full-screen game page. It sets the layout, configures the WebView
 * inherited from WebviewManagerParent, attaches the JS bridge and installs a client that passes
 * payment and chat-app links to other apps. loadUrl records the origin of the game URL, and each
 * later page start compares its own origin against it to decide whether the bridge accepts calls.
 * The caller shows the loading cover, and it is hidden when a page finishes.
 */
package com.zenravan.cl_h5_sdk.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.zenravan.cl_h5_sdk.http.HttpConstants;
import com.zenravan.cl_h5_sdk.util.AndroidBug5497Workaround;
import com.zenravan.cl_h5_sdk.util.ResourceUtil;
import com.zenravan.cl_h5_sdk.util.ToastUtil;
import com.zenravan.cl_h5_sdk.util.log.L;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebviewManager extends WebviewManagerParent {

    private Activity mActivity;
    private ImageView loadingView;
    /**
     * Null until loadUrl runs, so no page started before then counts as the game page.
     */
    private String gameOrigin;//游戏页面的scheme、host和端口

    public WebviewManager(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    /**
     * Runs from the constructor, so creating a manager replaces the activity's content view at
     * once, and webView is set only after this call.
     */
    private void initView() {
        mActivity.setContentView(ResourceUtil.getLayoutId(mActivity, "cl_game_layout"));
        AndroidBug5497Workaround.assistActivity(mActivity);
        webView = mActivity.findViewById(ResourceUtil.getId(mActivity, "cl_webview"));
        webView.setKeepScreenOn(true);
        loadingView = mActivity.findViewById(ResourceUtil.getId(mActivity, "loading_bg"));

        JsPlugin jsPlugin = new JsPlugin(mActivity);
        // Page script reaches the bridge as window.Android. The client below captures the same
        // JsPlugin instance so that its page-start hook can switch the gate.
        webView.addJavascriptInterface(jsPlugin, "Android");
        webView.requestFocus();

        webView.setWebChromeClient(webChromeClient);
        webView.setClickable(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings = webView.getSettings();
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSettings.setSupportMultipleWindows(true);// 多窗口,必须配合setJavaScriptCanOpenWindowsAutomatically 这两个同时开启，才能打开新窗口
        webSettings.setSupportZoom(true);// 设置可以支持缩放

        webSettings.setDomStorageEnabled(true);
        // The app cache cap is set to Long.MAX_VALUE, and the cache is stored under the activity's
        // cache directory.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        String appCache = mActivity.getCacheDir().getAbsolutePath();

        webSettings.setAppCachePath(appCache);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true); //开启缓存
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            // Before API 16 the setter is found by reflection; if it is missing or fails, the
            // stack trace is printed and the setting stays as it was.
            try {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                m.invoke(webView.getSettings(), true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        webView.setWebViewClient(new CLWebViewClient() {

            @Override
            public String getRefererUrl() {
                return HttpConstants.HOST_CLH5;
            }

            @Override
            public void doOnPageStarted(String url) {
                L.i("onPageStarted = " + url);
                // originOf never returns null, so until loadUrl sets gameOrigin this comparison is
                // false and the bridge stays closed.
                jsPlugin.setGamePage(originOf(url).equals(gameOrigin));
            }

            // Matches are tried in order: the first two by substring anywhere in the URL, the QQ
            // ones by prefix after trimming. True means an external app was started. False, which
            // includes the case where no app could take the intent, hands the URL back to
            // CLWebViewClient, which loads it in the WebView with the Referer header.
            @Override
            public boolean doShouldOverrideUrlLoading(String url) {
                L.i("webview shouldOverrideUrlLoading = " + url);
                if (url.contains("alipays://platformapi")) {
                    Intent intent;
                    try {
                        // Parses the URL as an intent: URI. Adding BROWSABLE and clearing the
                        // component and selector makes the intent resolve by its data and
                        // category, not by a target named inside the URL.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, "请安装支付宝后再重试！");
                        return false;
                    }
                    return true;
                } else if (url.contains("weixin://wap/pay")) {
                    Intent intent;
                    try {
                        intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, "请安装微信后再重试！");
                        return false;
                    }
                    return true;
                } else if ((url.trim()).startsWith("mqqwpa://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, "请安装QQ后重试");
                        return false;
                    }
                    return true;
                } else if ((url.trim()).startsWith("mqqopensdkapi://")) {
                    Intent i = new Intent();
                    i.setData(Uri.parse(url));
                    try {
                        mActivity.startActivity(i);
                    } catch (Exception e2) {
                        ToastUtil.showToast(mActivity, "请安装QQ后重试");
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void doOnPageFinished() {
                hideLoadingView();
            }
        });
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }


    public void loadUrl(String url) {
        // Stores the origin before loading, so the first page-start callback for this URL already
        // matches it.
        gameOrigin = originOf(url);
        // Each call appends the suffix to whatever user agent the settings hold at that moment.
        String agent = webView.getSettings().getUserAgentString() + ";androidMiao";
        webView.getSettings().setUserAgentString(agent);
        Map<String, String> map = new HashMap<>();
        map.put("Referer", HttpConstants.HOST_CLH5);
        webView.loadUrl(url, map);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

}

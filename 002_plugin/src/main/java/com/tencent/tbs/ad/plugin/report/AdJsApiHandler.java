package com.tencent.tbs.ad.plugin.report;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tbs.ad.plugin.data.AdDataManager;
import com.tencent.tbs.ad.plugin.util.AdHelper;
import com.tencent.tbs.common.jsapi.JsapiCallback;

import org.json.JSONObject;

/**
 * 页面广告JS API的处理，结果经 JsapiCallback 在主线程回给页面
 */
public class AdJsApiHandler {
    private static final AdJsApiHandler instance = new AdJsApiHandler();
    private Handler mainHandler;

    public static AdJsApiHandler getInstance() {
        return instance;
    }

    public void init() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void answer(final JsapiCallback callback, final String callbackId, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(callbackId, result);
            }
        });
    }

    /** Is this the download URL of an ad app that the store holds. */
    public boolean checkUrl(JsapiCallback callback, String url) {
        return AdDataManager.getInstance().getAdInfoByAppUrl(url) != null;
    }

    public boolean checkAppInstalled(JsapiCallback callback, String packageName, Context context) {
        try {
            (context != null ? context : callback.getContext()).getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "0" once the args' text is on the clipboard, "-1" when there is no text. */
    public String putIntoClipboard(Object jsHelper, JSONObject args, Context context) {
        String text = args == null ? "" : args.optString("text");
        if (text.isEmpty()) {
            return "-1";
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("ad", text));
        return "0";
    }

    /** Opens the args' URL, a deep link or a page, and answers whether it opened. */
    public boolean doAction(JsapiCallback callback, String callbackId, JSONObject args) {
        String url = args == null ? "" : args.optString("url");
        boolean opened = !url.isEmpty() && AdHelper.openDeepLink(callback.getContext(), url);
        answer(callback, callbackId, String.valueOf(opened));
        return opened;
    }

    /** Answers the page with the ads that match the args' key and adId, up to count (1). */
    public boolean fetchAdList(JsapiCallback callback, String callbackId, JSONObject args, Context context) {
        JSONObject query = args == null ? new JSONObject() : args;
        answer(callback, callbackId, AdDataManager.getInstance().queryAdList(context, query.optString("key"),
                query.optString("adId"), query.optInt("count", 1)).toString());
        return true;
    }
}

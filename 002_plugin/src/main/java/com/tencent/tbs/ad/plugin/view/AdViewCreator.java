/*
 * Builds the view for one ad key. It resolves the key and looks up the held ad in AdDataManager.
 * If the ad has a videoUrl, it loads that URL in a new engine web view and adds the view to
 * rootView, filling it.
 */
package com.tencent.tbs.ad.plugin.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tbs.ad.plugin.data.AdDataManager;

import org.json.JSONObject;

/**
 * 视频详情广告：为held的广告key(或url中的key参数)建一个播放其videoUrl的视图，加入根视图
 */
public class AdViewCreator {

    public View createView(Context context, String key, ViewGroup rootView) {
        if (key == null || rootView == null) {
            return null;
        }
        String adKey = key.contains("?") ? Uri.parse(key).getQueryParameter("key") : key;
        JSONObject info = AdDataManager.getInstance().getAdInfo(adKey);
        // When no ad is held or the ad has no videoUrl, the result is null and rootView is left
        // unchanged.
        if (info == null || info.optString("videoUrl").isEmpty()) {
            return null;
        }
        WebView view = new WebView(context);
        view.loadUrl(info.optString("videoUrl"));
        rootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}

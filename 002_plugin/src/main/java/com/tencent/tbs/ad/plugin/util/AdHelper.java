package com.tencent.tbs.ad.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

/**
 * 广告工具：关闭选项("策略|选项")、统计key、深链接、资源
 */
public class AdHelper {
    private static final IX5WebViewClient staticClient = new X5ProxyWebViewClient(null);

    /** The close policy, before "|": "0" leaves the ad open. */
    public static String parseClosePolicy(String closeOption) {
        if (closeOption == null || closeOption.isEmpty()) {
            return "0";
        }
        int bar = closeOption.indexOf('|');
        return bar < 0 ? closeOption : closeOption.substring(0, bar);
    }

    /** The close option, after "|": 0 shows no close button; 1 (the default) shows it. */
    public static int parseCloseOption(String closeOption) {
        int bar = closeOption == null ? -1 : closeOption.indexOf('|');
        try {
            return bar < 0 ? 1 : Integer.parseInt(closeOption.substring(bar + 1));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String getClickStatKey(int style, int position) {
        return "AD_CLICK_" + style + "_" + position + "_";
    }

    public static String getShowStatKey(int style, int position) {
        return "AD_SHOW_" + style + "_" + position + "_";
    }

    /** The engine's default client, to which the ad clients hand what they don't handle. */
    public static IX5WebViewClient getStaticWebViewClient() {
        return staticClient;
    }

    /** A link to an app: any scheme but the web's. */
    public static boolean isDeepLink(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme != null && !scheme.equals("http") && !scheme.equals("https") && !scheme.equals("javascript")
                && !scheme.equals("about") && !scheme.equals("file") && !scheme.equals("data");
    }

    /** Opens the link in the app that takes it; false when none does. */
    public static boolean openDeepLink(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void evaluateJavascript(IX5WebViewBase webView, String origin, String script, ValueCallback callback) {
        webView.evaluateJavascript(script, callback);
    }

    /** A drawable of the host's resources, by name; null when there is none. */
    public static Drawable getDrawable(String name) {
        Context context = application();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** The host application, as the framework's ActivityThread holds it. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

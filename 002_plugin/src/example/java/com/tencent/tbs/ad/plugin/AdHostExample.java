/*
 * Plays the host side against the ad plugin in one pass. It starts the ad service, initializes the
 * plugin on a test activity, registers, saves one ad and asks for it over the JS API. It then
 * sends a download event and reads the ad state. Finally it builds a top ad web view, drives its
 * page load and height by hand, and prints the outcome and the screen to standard out.
 */
package com.tencent.tbs.ad.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.webview.AdDisplayInfo;
import com.tencent.tbs.ad.plugin.webview.AdWebViewAdapter;
import com.zenravan.cl_h5_sdk.ScreenPrinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import adserver.AdServer;

/**
 * The web engine's part, run by GameLauncher with -Dstart=this class (not a test): it loads the ad
 * plugin, hands it a page, a JS API call and a download event, then shows a top ad over the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdHostExample {

    @Test
    public void run() throws Exception {
        // The service is stopped in the finally block, so a failure anywhere still shuts it down.
        AdServer service = AdRun.startAdService();
        try {
            AdRun run = new AdRun();
            AdPartnerHelper plugin = AdPartnerHelper.getInstance();
            plugin.initialize(run.activity);
            System.out.println("register: " + run.exec("register", null));
            String appUrl = "https://apps.example/game.apk";
            // The ad uses the same app URL as the download event sent below.
            plugin.saveAdInfo(AdRun.ad("top-banner", "gdt-1", 1, appUrl, "com.example.game"));
            System.out.println("execJsApi fetchAdList -> " + run.exec("fetchAdList", "{\"key\":\"top\"}"));
            // Idling the main looper lets any posted work run, so the answers are printed after
            // the callback has had its chance.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("answered through the callback: " + run.answers);

            plugin.notifyDownloadEvent("startDownload", AdRun.download(appUrl, "/sdcard/Download/game.apk"), new HashMap<>());
            System.out.println("after startDownload: ad state " + plugin.getAdState(run.activity, "top-banner"));

            // An anonymous subclass whose instance initializer calls attachAdWebView right after
            // construction.
            AdWebViewAdapter ad = new AdWebViewAdapter(run.activity, false, new AdInfo(new JSONObject()
                    .put("style", 2).put("position", 2).put("key", "top-banner")), run.page, new AdDisplayInfo(0, 1f, null)) {
                {
                    attachAdWebView();
                }
            };
            WebView adEngine = (WebView) ad.getAdWebView().getWebView();
            // The engine holds a platform WebView as its first child, and the shadow calls below
            // act on that inner view.
            android.webkit.WebView adView = (android.webkit.WebView) adEngine.getChildAt(0);
            adEngine.loadUrl("https://ads.example/top.html");
            // The page-finished callback is invoked by hand, since the shadow web view does not
            // load pages.
            shadowOf(adView).getWebViewClient().onPageFinished(adView, "https://ads.example/top.html");
            adEngine.setContentHeight(120);
            // The height the page would report through its JS bridge is passed in by reflection;
            // setAccessible lets the call through even when the bridge class is not public.
            Object heightBridge = shadowOf(adView).getJavascriptInterface("bubbleAdJs");
            java.lang.reflect.Method setWvHeight = heightBridge.getClass().getMethod("setWvHeight", int.class);
            setWvHeight.setAccessible(true);
            setWvHeight.invoke(heightBridge, 120);
            shadowOf(Looper.getMainLooper()).idle();
            // Visibility 0 is View.VISIBLE.
            System.out.println("after page finished and a height of 120: ad shown " + (ad.getAdWebView().getVisibility() == 0));
            ScreenPrinter.print(run.frame, "  ");
        } finally {
            service.stop();
        }
    }
}

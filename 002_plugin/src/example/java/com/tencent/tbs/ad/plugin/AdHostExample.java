package com.tencent.tbs.ad.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.webview.AdDisplayInfo;
import com.tencent.tbs.ad.plugin.webview.AdWebViewAdapter;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.zenravan.cl_h5_sdk.GameRun;
import com.zenravan.cl_h5_sdk.ScreenPrinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

/**
 * The web engine's part, run by GameLauncher with -Dstart=this class (not a test): it loads the ad
 * plugin, hands it a page, JS API calls and download events, then shows a top ad over the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdHostExample {

    /** The engine's adapter: it attaches the ad above its page. */
    static class EngineAdAdapter extends AdWebViewAdapter {
        EngineAdAdapter(AdRun run, AdInfo info) {
            super(run.activity, false, info, run.page, new AdDisplayInfo(0, 1f, null));
            attachAdWebView();
        }

        String status() {
            return mAdStatus.name();
        }
    }

    @Test
    public void run() throws Exception {
        AdServer service = AdRun.startAdService();
        try {
            AdRun run = new AdRun();
            DefaultConfigurationManager.getInstance().setDomainList(286, java.util.Arrays.asList("example.com"));
            AdPartnerHelper plugin = AdPartnerHelper.getInstance();
            plugin.initialize(run.activity);
            System.out.println("register: " + run.exec("register", null));
            String appUrl = "https://apps.example/game.apk";
            plugin.saveAdInfo(AdRun.ad("top-banner", "gdt-1", 1, appUrl, "com.example.game"));
            plugin.saveAdInfo(AdRun.ad("video-1", "gdt-2", 4, "", "").put("videoUrl", "https://ads.example/v.mp4"));

            String[][] calls = {{"canUseAdFeature", "{}"}, {"setAdInfo", "{\"ifShowAd\":\"true\",\"adPos\":\"top\"}"},
                    {"getAdInfo", "{}"}, {"fetchAdList", "{\"key\":\"top\"}"}, {"isAdBusinessDownload", "{\"url\":\"" + appUrl + "\"}"},
                    {"isAdBusinessAPK", "{\"packagename\":\"com.example.game\"}"}, {"setMediaInfo", "{\"media\":\"news\"}"},
                    {"putIntoClipboard", "{\"text\":\"invite 42\"}"}, {"reportMsgByURL", "{\"reportUrl\":\"https://r.example/c\"}"},
                    {"preloadScreenAd", "{\"url\":\"https://ads.example/screen.html\"}"}, {"showScreenAd", "{}"},
                    {"hideScreenAd", null}, {"reinstallTipsEvent", "{\"key\":\"top-banner\",\"eventType\":\"show\"}"},
                    {"installAppWithKey", "{\"key\":\"top-banner\"}"}, {"getUninstallAppInfo", "{}"},
                    {"doAdAction", "{\"url\":\"exampleapp://open\"}"}, {"getInstalledAppInfo", "{}"}, {"unregister", null},
                    {"installAppWithKey", "{\"key\":\"nope\"}"}, {"noSuchMethod", "{}"}};
            for (String[] call : calls) {
                System.out.println("execJsApi " + call[0] + " -> " + run.exec(call[0], call[1]));
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("answered through the callback: " + run.answers);

            Map<String, Object> info = new HashMap<>();
            info.put("appUrl", appUrl);
            info.put("packageName", "com.example.game");
            String[] events = {"startDownload", "pauseDownload", "cancelDownload", "downloadFail", "finishDownload",
                    "startInstall", "installFail", "finishInstall", "unStartDownload", "runApp"};
            for (String event : events) {
                Map<String, Object> eventInfo = new HashMap<>(info);
                eventInfo.put("errorCode", 12);
                eventInfo.put("ret", -3);
                eventInfo.put("url", appUrl);
                eventInfo.put("pkgName", "com.example.game");
                plugin.notifyDownloadEvent(event, AdRun.download(appUrl, "/sdcard/Download/game.apk"), eventInfo);
                System.out.println("notifyDownloadEvent " + event + " -> ad state " + plugin.getAdState(run.activity, "top-banner"));
            }
            System.out.println("execJsApi installAppWithKey -> " + run.exec("installAppWithKey", "{\"key\":\"top-banner\"}"));
            System.out.println("ad config: " + plugin.loadAdConfig(true, "gdt-1"));
            System.out.println("createView: " + AdPartnerHelper.createView(run.activity, "qb://video/advideodetail?key=video-1", run.frame));
            GameRun.waitFor(() -> service.getReports().size() >= 10);
            service.getReports().forEach(report -> System.out.println("ad service got: " + report));

            EngineAdAdapter ad = new EngineAdAdapter(run, new AdInfo(new JSONObject().put("style", 2).put("position", 2)
                    .put("key", "top-banner")));
            System.out.println("ad attached to the page's frame: " + (ad.getAdWebView().getParent() == run.page));
            WebView adEngine = (WebView) ad.getAdWebView().getWebView();
            android.webkit.WebView adView = (android.webkit.WebView) adEngine.getChildAt(0);
            adEngine.loadUrl("https://ads.example/top.html");
            shadowOf(adView).getWebViewClient().onPageFinished(adView, "https://ads.example/top.html");
            adEngine.setContentHeight(120);
            Object heightBridge = shadowOf(adView).getJavascriptInterface("bubbleAdJs");
            java.lang.reflect.Method setWvHeight = heightBridge.getClass().getMethod("setWvHeight", int.class);
            setWvHeight.setAccessible(true);
            setWvHeight.invoke(heightBridge, 120);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("after page finished and a height of 120: ad shown " + (ad.getAdWebView().getVisibility() == 0)
                    + ", page pushed down by " + ((FrameLayout.LayoutParams) run.page.getView().getLayoutParams()).topMargin);
            ScreenPrinter.print(run.frame, "  ");

            shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "https://landing.example/offer");
            System.out.println("ad click loads in the page: " + shadowOf((android.webkit.WebView) run.page.getView()).getLastLoadedUrl());
            shadowOf(adView).getWebViewClient().onReceivedHttpError(adView, null,
                    new android.webkit.WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", new HashMap<>(), null));
            System.out.println("after an HTTP 502: ad shown " + (ad.getAdWebView().getVisibility() == 0));
            ad.bindAdInfo(new AdInfo(new JSONObject().put("style", 2).put("position", 2).put("key", "top-banner")
                    .put("closeOption", "1|1")));
            System.out.println("bound with close policy 1: status " + ad.status());
            ad.setVisible(false);
            ad.setVisible(true);
            System.out.println("hidden and shown again: status stays " + ad.status());
        } finally {
            service.stop();
        }
    }
}

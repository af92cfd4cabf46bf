/*
 * Robolectric tests that drive AdPartnerHelper through its JavaScript API names and its direct
 * methods. Each test starts a local AdServer and a new AdRun, which holds an activity, page views,
 * callbacks and answers, and then initializes the helper with that activity. Reports are posted
 * from AdEventReporter's background thread, so tests poll the reports the server has received with
 * waitFor instead of checking them once.
 */
package com.tencent.tbs.ad.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.tencent.tbs.ad.plugin.download.AdDownloadHandler;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.zenravan.cl_h5_sdk.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdPartnerHelperTest {
    /**
     * Each test saves ads under its own keys, such as k-install or k-page.
     */
    private final AdPartnerHelper helper = AdPartnerHelper.getInstance();
    private AdServer service;
    private AdRun run;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and stopped in tearDown.
        service = AdRun.startAdService();
        run = new AdRun();
        helper.initialize(run.activity);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * This scans every report received so far. Matching uses getAsString, so an adInfo type sent
     * as the number 2 matches "2".
     */
    private boolean reported(String kind, String field, String value) {
        for (JsonObject report : service.getReports()) {
            if (report.get("kind").getAsString().equals(kind) && report.has(field)
                    && report.get(field).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installAppWithKeyGivesItsErrorCodesOrTheState() throws Exception {
        // The test expects these codes from installAppWithKey: -1 for null args, -2 for a missing
        // or non-string key, -3 for an empty key and -4 for an unknown key.
        assertEquals("-1", run.exec("installAppWithKey", null));
        assertEquals("-2", run.exec("installAppWithKey", "{\"key\":5}"));
        assertEquals("-2", run.exec("installAppWithKey", "{}"));
        assertEquals("-3", run.exec("installAppWithKey", "{\"key\":\"\"}"));
        assertEquals("-4", run.exec("installAppWithKey", "{\"key\":\"nope\"}"));

        helper.saveAdInfo(AdRun.ad("k-install", "ad1", 1, "https://apps.example/a.apk", "com.example.a"));
        // A saved ad that is not yet downloaded answers "1"; once finishDownload has run, it
        // answers "0" and its adInfo and stat reports follow.
        assertEquals("1", run.exec("installAppWithKey", "{\"key\":\"k-install\"}"));
        assertFalse(reported("adInfo", "key", "k-install"));
        AdDownloadHandler.getInstance().finishDownload(AdRun.download("https://apps.example/a.apk", "/sdcard/a.apk"));
        assertEquals("0", run.exec("installAppWithKey", "{\"key\":\"k-install\"}"));
        assertTrue(GameRun.waitFor(() -> reported("adInfo", "key", "k-install") && reported("stat", "key", "k-install")));
    }

    @Test
    public void pageApisAnswerFromThePluginState() throws Exception {
        // canUseAdFeature is expected to follow the domain list set under this id: one list gives
        // true and the other false.
        DefaultConfigurationManager.getInstance().setDomainList(286, Arrays.asList("example.com"));
        assertEquals("true", run.exec("canUseAdFeature", "{}"));
        DefaultConfigurationManager.getInstance().setDomainList(286, Arrays.asList("other.org"));
        assertEquals("false", run.exec("canUseAdFeature", "{}"));

        // setAdInfo answers "succeed", and getAdInfo gives the stored unit back as JSON text.
        assertEquals("succeed", run.exec("setAdInfo", "{\"ifShowAd\":\"true\",\"adPos\":\"top\",\"adId\":\"9\"}"));
        JSONObject unit = new JSONObject(run.exec("getAdInfo", "{}"));
        assertEquals("top", unit.getString("adPos"));
        assertEquals("9", unit.getString("adId"));

        helper.saveAdInfo(AdRun.ad("k-page", "ad2", 3, "https://apps.example/b.apk", "com.example.b"));
        assertEquals("true", run.exec("isAdBusinessDownload", "{\"url\":\"https://apps.example/b.apk\"}"));
        assertEquals("false", run.exec("isAdBusinessDownload", "{\"url\":\"https://apps.example/zzz.apk\"}"));
        // The ad is saved, but isAdBusinessAPK stays false until the package is installed in the
        // shadow package manager.
        assertEquals("false", run.exec("isAdBusinessAPK", "{\"packagename\":\"com.example.b\"}"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.b";
        shadowOf(run.activity.getPackageManager()).installPackage(installed);
        assertEquals("true", run.exec("isAdBusinessAPK", "{\"packagename\":\"com.example.b\"}"));

        assertEquals("true", run.exec("fetchAdList", "{\"key\":\"k-page\",\"count\":3}"));
        // The list is answered through a post to the main looper, so idle() runs it before
        // run.answers is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("k-page", new JSONArray(run.answers.get("fetchAdList")).getJSONObject(0).getString("key"));

        assertEquals("0", run.exec("putIntoClipboard", "{\"text\":\"code 123\"}"));
        ClipboardManager clipboard = (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Args with no text answer "-1" and leave the clipboard as it is.
        assertEquals("-1", run.exec("putIntoClipboard", "{}"));

        // A custom-scheme URL opens as a deep link, and the shadow activity records the started
        // intent.
        assertEquals("true", run.exec("doAdAction", "{\"url\":\"exampleapp://open?id=1\"}"));
        assertEquals("exampleapp://open?id=1", shadowOf(run.activity).getNextStartedActivity().getDataString());

        assertEquals("0", run.exec("setMediaInfo", "{\"media\":\"news\"}"));
        assertEquals("0", run.exec("register", null));
        assertEquals("0", run.exec("unregister", null));

        assertEquals("0", run.exec("reportMsgByURL", "{\"reportUrl\":\"https://r.example/c\",\"appUrl\":\"a\",\"type\":\"1\"}"));
        // reportMsgByURL without a reportUrl answers "-1" and queues nothing.
        assertEquals("-1", run.exec("reportMsgByURL", "{}"));
        assertTrue(GameRun.waitFor(() -> reported("ad", "reportUrl", "https://r.example/c")));
        // An unknown API name answers null.
        assertNull(run.exec("noSuchMethod", "{}"));
    }

    @Test
    public void screenAdsAndReinstallTips() throws Exception {
        assertEquals("true", run.exec("preloadScreenAd", "{\"url\":\"https://ads.example/screen.html\"}"));
        assertEquals("true", run.exec("showScreenAd", "{}"));
        // Showing adds the ad as a second child next to the page view, and hiding takes the count
        // back to 1.
        assertEquals(2, run.page.getChildCount());
        assertEquals("0", run.exec("hideScreenAd", null));
        assertEquals(1, run.page.getChildCount());
        Map<String, Object> notTheEngine = new HashMap<>();
        notTheEngine.put("webView", new View(run.activity));
        // A plain View passed as "webView" makes hide answer "-2" and show answer "-1".
        assertEquals("-2", helper.execJsApi("hideScreenAd", run.callback("x"), null, "", notTheEngine));
        assertEquals("-1", helper.execJsApi("showScreenAd", run.callback("x"), null, "", notTheEngine));

        // Before the ad is saved, the tips event answers "-1". After that, a show event keeps the
        // ad and a close event removes it. The reported types 2 and 3 equal TYPE_SHOW and
        // TYPE_CLOSE.
        assertEquals("-1", run.exec("reinstallTipsEvent", "{\"key\":\"k-tips\",\"eventType\":\"show\"}"));
        helper.saveAdInfo(AdRun.ad("k-tips", "ad3", 1, "https://apps.example/c.apk", "com.example.c"));
        assertEquals("0", run.exec("reinstallTipsEvent", "{\"key\":\"k-tips\",\"eventType\":\"show\"}"));
        assertTrue(helper.hasAd(run.activity, "k-tips"));
        assertEquals("0", run.exec("reinstallTipsEvent", "{\"key\":\"k-tips\",\"eventType\":\"close\"}"));
        assertFalse(helper.hasAd(run.activity, "k-tips"));
        assertTrue(GameRun.waitFor(() -> reported("adInfo", "type", "2") && reported("adInfo", "type", "3")));
    }

    @Test
    public void downloadEventsReachTheReportersAndTheHandler() throws Exception {
        String url = "https://apps.example/d.apk";
        helper.saveAdInfo(AdRun.ad("k-dl", "ad4", 1, url, "com.example.d"));
        Map<String, Object> info = new HashMap<>();
        info.put("appUrl", url);
        info.put("packageName", "com.example.d");
        // These events are fed to the helper in download order, and the state is checked after the
        // start and after the finish.
        helper.notifyDownloadEvent("startDownload", AdRun.download(url, null), info);
        assertEquals(AdDownloadHandler.STATE_DOWNLOADING, helper.getAdState(run.activity, "k-dl"));
        helper.notifyDownloadEvent("pauseDownload", AdRun.download(url, null), null);
        helper.notifyDownloadEvent("cancelDownload", AdRun.download(url, null), null);
        helper.notifyDownloadEvent("downloadFail", AdRun.download(url, null), null);
        // unStartDownload has no download object and carries its error code in the map; the test
        // expects it as an error report with errorCode "12".
        helper.notifyDownloadEvent("unStartDownload", null, Map.of("errorCode", 12, "url", url));
        helper.notifyDownloadEvent("finishDownload", AdRun.download(url, "/sdcard/d.apk"), null);
        assertEquals(AdDownloadHandler.STATE_READY_TO_INSTALL, helper.getAdState(run.activity, "k-dl"));
        assertEquals(url, new JSONArray(run.exec("getUninstallAppInfo", "{}")).getJSONObject(0).getString("appUrl"));

        helper.notifyDownloadEvent("startInstall", AdRun.download(url, "/sdcard/d.apk"), info);
        // startInstall is expected to start an activity from the application, with the APK MIME
        // type and a file path ending in the download path.
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/sdcard/d.apk"));
        helper.notifyDownloadEvent("installFail", AdRun.download(url, null), Map.of("ret", -3));
        info.put("context", run.activity);
        // finishInstall takes its context from the info map.
        helper.notifyDownloadEvent("finishInstall", null, info);
        assertEquals(AdDownloadHandler.STATE_INSTALLED, helper.getAdState(run.activity, "k-dl"));
        assertEquals("com.example.d", new JSONArray(run.exec("getInstalledAppInfo", "{}")).getJSONObject(0).getString("packageName"));

        helper.saveAdInfo(AdRun.ad("k-run", "ad5", 1, "https://apps.example/e.apk", "com.example.e"));
        // runApp with a saved ad's package name is expected to mark that ad installed and send
        // stat 7.
        helper.notifyDownloadEvent("runApp", null, Map.of("pkgName", "com.example.e"));
        assertEquals(AdDownloadHandler.STATE_INSTALLED, helper.getAdState(run.activity, "k-run"));

        assertTrue(GameRun.waitFor(() -> reported("event", "type", "0") && reported("event", "type", "3")
                && reported("event", "type", "4") && reported("event", "extra", "DownloadErrorCode=resolvedomin")
                && reported("error", "errorCode", "12") && reported("event", "extra", "InstallErrorCode=-3")
                && reported("event", "type", "2") && reported("stat", "stat", "7")));
    }

    @Test
    public void adDataCallsAnswerFromWhatWasSaved() throws Exception {
        helper.saveAdInfo(AdRun.ad("list-1", "g1", 1, "u1", "p1"));
        helper.saveAdInfo(AdRun.ad("list-2", "g1", 2, "u2", "p2"));
        helper.saveAdInfo(AdRun.ad("list-3", "g2", 2, "u3", "p3"));
        assertEquals("u2", helper.getAdConfig("list-2").getString("appUrl"));
        assertNotNull(helper.queryAdInfo(run.activity, "list-1", "g1"));
        assertNull(helper.queryAdInfo(run.activity, "list-1", "g2"));
        // Only list-1 and list-2 have g1, so up to 5 matches gives 2. With count 1, the next call
        // gives at most one.
        assertEquals(2, helper.queryAdList(run.activity, "list-", "g1", 5).length());
        assertEquals(1, helper.queryAdList(run.activity, "list-", "", 1).length());
        assertEquals("list-3", helper.queryAdListByType(run.activity, "g2", 2).getJSONObject(0).getString("key"));
        helper.removeAdByKey("list-1");
        helper.releaseAd("list-2");
        assertFalse(helper.hasAd(run.activity, "list-1") || helper.hasAd(run.activity, "list-2"));

        JSONObject config = helper.loadAdConfig(true, "g1");
        assertEquals("g1", config.getString("gdtAd"));
        // With true the cached config object is returned again; with false a different object
        // comes back.
        assertSame(config, helper.loadAdConfig(true, "g1"));
        assertFalse(config == helper.loadAdConfig(false, "g1"));
        assertEquals("u9", helper.fetchAdConfig(run.activity, "g2", "u9").getString("appUrl"));
        helper.recordAdEvent("click", "g1", "u1", "1", "news", "uuid-1");
        helper.recordAdEventBrief("show", "g1", "u1", "1", "news");
        assertTrue(GameRun.waitFor(() -> reported("record", "uuid", "uuid-1") && reported("record", "event", "show")));
    }

    @Test
    public void createViewShowsAHeldVideoDetailAd() throws Exception {
        helper.saveAdInfo(AdRun.ad("video-1", "g3", 4, "u", "p").put("videoUrl", "https://ads.example/v.mp4"));
        // The URL-form key resolves to video-1, which has a videoUrl, so the view is added to
        // run.frame. The key "none" gives null.
        View view = AdPartnerHelper.createView(run.activity, "qb://video/advideodetail?key=video-1", run.frame);
        assertSame(run.frame, view.getParent());
        assertNull(AdPartnerHelper.createView(run.activity, "qb://video/advideodetail?key=none", run.frame));
    }
}

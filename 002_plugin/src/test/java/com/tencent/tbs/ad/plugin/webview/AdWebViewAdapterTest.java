/*
 * Robolectric tests of AdWebViewAdapter. Each test builds an adapter over the AdRun page from an
 * AdInfo JSON holding style, display mode, position, key and close option. It then drives the ad's
 * inner Android WebView through its shadow: clicks and page finishes go through its WebViewClient,
 * and height reports go through the bubbleAdJs JavaScript interface. Assertions read back the
 * adapter's status, its visibility and layout, the main page's last loaded URL and the activities
 * started. QB mode and the title bar hook are shared state, so they are reset in finally blocks.
 */
package com.tencent.tbs.ad.plugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.X5WebSettingsExtension;
import com.tencent.tbs.ad.plugin.AdPartnerHelper;
import com.tencent.tbs.ad.plugin.AdRun;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.util.AdTitleBarManager;
import com.tencent.tbs.ad.plugin.webview.AdWebViewAdapter.AdStatus;
import com.tencent.tbs.common.config.DefaultConfigurationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewAdapterTest {
    private AdRun run;

    @Before
    public void setUp() {
        run = new AdRun();
        // Runs the work that page setup posted to the main looper before each test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdWebViewAdapter adapter(int style, int displayMode, int position, String key, String closeOption)
            throws Exception {
        AdInfo info = new AdInfo(new JSONObject().put("style", style).put("displayMode", displayMode)
                .put("position", position).put("key", key).put("closeOption", closeOption));
        // The test that clicks in QB mode expects the third AdDisplayInfo value, mini.pkg, back as
        // the KEY_PID extra.
        return new AdWebViewAdapter(run.activity, false, info, run.page, new AdDisplayInfo(100, 2f, "mini.pkg"));
    }

    /**
     * Assumes the ad container holds an engine WebView; system then takes the engine's first child
     * as the Android WebView that the shadow calls act on.
     */
    private static WebView engine(AdWebViewAdapter adapter) {
        return (WebView) adapter.getAdWebView().getWebView();
    }

    private static android.webkit.WebView system(WebView engine) {
        return (android.webkit.WebView) engine.getChildAt(0);
    }

    /**
     * Returns the client's answer: true means the adapter handles the URL itself instead of
     * letting the ad view load it.
     */
    private static boolean click(AdWebViewAdapter adapter, String url) {
        android.webkit.WebView ad = system(engine(adapter));
        return shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, url);
    }

    private static void pageFinished(AdWebViewAdapter adapter) {
        android.webkit.WebView ad = system(engine(adapter));
        shadowOf(ad).getWebViewClient().onPageFinished(ad, "https://ads.example/top.html");
    }

    /**
     * Calls setWvHeight by reflection, as page script would, then idles the main looper so UI work
     * posted by that call runs before assertions.
     */
    private static void reportHeight(AdWebViewAdapter adapter, int height) throws Exception {
        Object bridge = shadowOf(system(engine(adapter))).getJavascriptInterface("bubbleAdJs");
        bridge.getClass().getMethod("setWvHeight", int.class).invoke(bridge, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last URL loaded in the main page shows whether a click was routed there.
     */
    private String mainUrl() {
        return shadowOf(system(run.page)).getLastLoadedUrl();
    }

    @Test
    public void styleAndDisplayModeChooseTheClient() throws Exception {
        // Styles 1 and 136, with display modes 0 and 2: a jsbridge URL is consumed without
        // touching the main page, a link loads in the main page, and the status stays StatusShow.
        for (int[] mainClient : new int[][]{{1, 0}, {136, 2}}) {
            AdWebViewAdapter adapter = adapter(mainClient[0], mainClient[1], 2, "k", "0");
            adapter.setStatus(AdStatus.StatusShow);
            String before = mainUrl();
            assertTrue(click(adapter, "jsbridge://ready"));
            assertEquals(before, mainUrl());
            assertTrue(click(adapter, "https://landing.example/" + mainClient[0]));
            assertEquals("https://landing.example/" + mainClient[0], mainUrl());
            assertEquals(AdStatus.StatusShow, adapter.mAdStatus);
        }
        // Style 4 with display mode 1 also loads the link in the main page but moves the status to
        // StatusHide.
        AdWebViewAdapter qb = adapter(4, 1, 2, "k", "0");
        qb.setStatus(AdStatus.StatusShow);
        assertTrue(click(qb, "https://landing.example/qb"));
        assertEquals("https://landing.example/qb", mainUrl());
        assertEquals(AdStatus.StatusHide, qb.mAdStatus);
        // Style 16 leaves the ad view with no WebViewClient, and style 1 puts a click listener on
        // the container's second child.
        assertNull(shadowOf(system(engine(adapter(16, 0, 2, "k", "0")))).getWebViewClient());
        assertTrue(adapter(1, 0, 2, "k", "0").getAdWebView().getChildAt(1).hasOnClickListeners());
    }

    @Test
    public void mainClientClicksGoToQbVideoViewsDeepLinksOrTheMainView() throws Exception {
        // Style 132 also routes clicks; with QB mode on, a link starts an activity instead of
        // loading.
        AdWebViewAdapter adapter = adapter(132, 0, 2, "k", "0");
        // QB mode is shared configuration state; resetting it in finally keeps a failed assertion
        // from leaking it into other tests.
        DefaultConfigurationManager.getInstance().setQbMode(true);
        try {
            assertTrue(click(adapter, "https://landing.example/qb"));
        } finally {
            DefaultConfigurationManager.getInstance().setQbMode(false);
        }
        android.content.Intent qb = shadowOf(run.activity).getNextStartedActivity();
        // The link is percent-encoded into the url field: ":" becomes %3A and "/" becomes %2F.
        assertEquals("mttbrowser://url=https%3A%2F%2Flanding.example%2Fqb,encoded=1,windowType=1", qb.getDataString());
        assertEquals(run.activity.getPackageName(), qb.getPackage());
        assertEquals("mini.pkg", qb.getStringExtra("KEY_PID"));

        // Once ad info with a videoUrl is saved under key v1, an advideodetail link for v1 adds a
        // second child to the main page. An unknown key with the qb scheme starts an activity, and
        // with https it falls back to loading in the main page.
        AdPartnerHelper.getInstance().saveAdInfo(new JSONObject().put("key", "v1").put("videoUrl", "https://ads.example/v"));
        assertTrue(click(adapter, "https://ads.example/tbsad.video.advideodetail?key=v1"));
        assertEquals(2, run.page.getChildCount());
        assertTrue(click(adapter, "qb://video/advideodetail?key=none"));
        assertEquals("qb://video/advideodetail?key=none", shadowOf(run.activity).getNextStartedActivity().getDataString());
        assertTrue(click(adapter, "https://ads.example/tbsad.video.advideodetail?key=none"));
        assertEquals("https://ads.example/tbsad.video.advideodetail?key=none", mainUrl());
    }

    @Test
    public void closePolicyLocksTheAdUntilDetect() throws Exception {
        // closeOption 1|1 puts the adapter in StatusClose, and neither setVisible nor
        // hideAdWebView moves it out. Binding again with 0|0 gives StatusDetect and a GONE close
        // icon, after which setVisible shows the ad.
        AdWebViewAdapter adapter = adapter(2, 0, 2, "k", "0");
        adapter.bindAdInfo(new AdInfo(new JSONObject().put("style", 2).put("closeOption", "1|1")));
        assertEquals(AdStatus.StatusClose, adapter.mAdStatus);
        adapter.setVisible(true);
        adapter.hideAdWebView();
        assertEquals(AdStatus.StatusClose, adapter.mAdStatus);
        adapter.bindAdInfo(new AdInfo(new JSONObject().put("style", 2).put("closeOption", "0|0")));
        assertEquals(AdStatus.StatusDetect, adapter.mAdStatus);
        assertEquals(View.GONE, adapter.mClose_icon.getVisibility());
        adapter.setVisible(true);
        assertEquals(AdStatus.StatusShow, adapter.mAdStatus);
        assertEquals(View.VISIBLE, adapter.getAdWebView().getVisibility());
    }

    @Test
    public void attachPutsTheAdAtTheBottomOrTheTop() throws Exception {
        // Position 1 attaches the ad inside the main page with bottom gravity and position 2 with
        // top gravity; a freshly attached top ad stays INVISIBLE.
        AdWebViewAdapter bottom = adapter(2, 0, 1, "k", "0");
        bottom.attachAdWebView();
        AdWebViewAdapter top = adapter(2, 0, 2, "k", "0");
        top.attachAdWebView();
        assertEquals(run.page, bottom.getAdWebView().getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.getAdWebView().getLayoutParams()).gravity);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) top.getAdWebView().getLayoutParams()).gravity);
        assertEquals(View.INVISIBLE, top.getAdWebView().getVisibility());
    }

    @Test
    public void topSpliceShowsWhenLoadedAndPushesTheMainView() throws Exception {
        // A top ad (position 2) with a 48 px title bar in QB mode gets a top margin of 48. A
        // height report before the page has finished leaves it hidden.
        AdWebViewAdapter adapter = adapter(2, 0, 2, "k", "0");
        adapter.attachAdWebView();
        engine(adapter).setContentHeight(200);
        // In QB mode the ad sits below the host's 48 px title bar.
        DefaultConfigurationManager.getInstance().setQbMode(true);
        AdTitleBarManager.setTitleBar(webView -> 48);
        try {
            reportHeight(adapter, 200);
        } finally {
            DefaultConfigurationManager.getInstance().setQbMode(false);
            AdTitleBarManager.setTitleBar(null);
        }
        assertEquals(48, ((FrameLayout.LayoutParams) adapter.getAdWebView().getLayoutParams()).topMargin);
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
        // After the page finishes, a height of 8 still hides the ad. A height of 400 shows it and
        // pushes the main view down by the content height in pixels, with bottom gravity: 200 at
        // density 1.5 gives (int) 300.0 = 300.
        pageFinished(adapter);
        reportHeight(adapter, 8);
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
        reportHeight(adapter, 400);
        assertEquals(View.VISIBLE, adapter.getAdWebView().getVisibility());
        float density = run.activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams main = (FrameLayout.LayoutParams) run.page.getView().getLayoutParams();
        assertEquals((int) (200 * density), main.topMargin);
        assertEquals(Gravity.BOTTOM, main.gravity);
        // After 10 ms the adapter has asked again for the height through the bubbleAdJs bridge,
        // the last URL loaded in the ad view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("javascript:bubbleAdJs.setWvHeight(document.body.clientHeight)",
                shadowOf(system(engine(adapter))).getLastLoadedUrl());

        android.webkit.WebView ad = system(engine(adapter));
        // A main-frame HTTP 500 hides the shown ad.
        shadowOf(ad).getWebViewClient().onReceivedHttpError(ad, request(),
                new android.webkit.WebResourceResponse("text/html", "utf-8", 500, "Error", Map.of(), null));
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());

        // With the hidden flag set, a finished page and a valid height keep the ad INVISIBLE, and
        // a negative height closes it.
        adapter.setAdWebViewHidden(true);
        pageFinished(adapter);
        reportHeight(adapter, 200);
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
        reportHeight(adapter, -1);
        assertEquals(AdStatus.StatusClose, adapter.mAdStatus);
    }

    /**
     * Describes the ad page request as a main-frame GET with no redirect, no gesture and no
     * headers.
     */
    private static WebResourceRequest request() {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://ads.example/top.html");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void spliceLaysTheAdIntoThePageAndSetsItsOverScroll() throws Exception {
        // With true as the second argument the adapter builds a splice ad inside the page's view;
        // for AdDisplayInfo(300, 2f, null) the test expects y = 600.
        AdWebViewAdapter adapter = new AdWebViewAdapter(run.activity, true, new AdInfo(new JSONObject().put("style", 1)),
                run.page, new AdDisplayInfo(300, 2f, null));
        engine(adapter).setContentHeight(150);
        adapter.initSpliceWebView();
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) adapter.getAdWebView().getLayoutParams();
        assertEquals(run.page.getView(), adapter.getAdWebView().getParent());
        assertEquals(600, params.y);
        X5WebSettingsExtension settings = (X5WebSettingsExtension) run.page.getX5WebViewExtension().getSettingsExtension();
        float density = com.tencent.mtt.base.utils.DeviceUtilsF.getDensity();
        float contentScale = run.activity.getResources().getDisplayMetrics().density;
        // Content height 150 is scaled by the display density and truncated, multiplied by the
        // DeviceUtilsF density, halved and truncated again. With both densities at 2: (int) 300,
        // times 2 gives 600, halved gives 300.
        assertEquals((int) (density * (int) (150 * contentScale) / 2f), settings.getSplicedNativeAdHeight());

        // A height of 0 leaves the position at 600, 120 sets the layout height to 120 scaled by
        // the density, and a negative height closes the ad.
        reportHeight(adapter, 0);
        assertEquals(600, ((AbsoluteLayout.LayoutParams) adapter.getAdWebView().getLayoutParams()).y);
        reportHeight(adapter, 120);
        assertEquals((int) (120 * contentScale), adapter.getAdWebView().getLayoutParams().height);
        reportHeight(adapter, -5);
        assertEquals(AdStatus.StatusClose, adapter.mAdStatus);
    }

    @Test
    public void errorPageAdsShowOnlyWithTheirFlagAndCloseButtonHides() throws Exception {
        // For key qb_loadErrorPage, setVisible keeps the ad INVISIBLE until the script evaluated
        // on the main page answers. A quoted string shows the ad and null keeps it hidden; the
        // close icon hides it with StatusHide.
        AdWebViewAdapter adapter = adapter(2, 0, 2, "qb_loadErrorPage", "0");
        adapter.attachAdWebView();
        adapter.setVisible(true);
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
        shadowOf(system(run.page)).getLastEvaluatedJavascriptCallback().onReceiveValue("\"flag\"");
        assertEquals(View.VISIBLE, adapter.getAdWebView().getVisibility());
        adapter.mClose_icon.performClick();
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
        assertEquals(AdStatus.StatusHide, adapter.mAdStatus);
        adapter.setVisible(true);
        shadowOf(system(run.page)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(View.INVISIBLE, adapter.getAdWebView().getVisibility());
    }
}

/*
 * Manages an AdWebView that shows an ad page either overlaid on a main X5 web view or spliced into
 * it, and drives its status, layout, close button and link handling. The full constructor copies
 * the ad's settings from AdInfo, builds the close button, then installs one of two WebViewClients
 * chosen by style and display mode; bindAdInfo re-applies settings to an existing instance. Page
 * callbacks set the status to Loaded and schedule a JavaScript height query, and the refresh
 * methods then size and place the ad from AdDisplayInfo, show it, and pass its height to the main
 * view's settings extension by reflection. The mAdStatus field is shared by the callbacks, delayed
 * runnables and layout methods, and setStatus lets a Close status change only to Detect.
 */
package com.tencent.tbs.ad.plugin.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.DeviceUtilsF;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.tbs.ad.plugin.AdPartnerHelper;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.status.AdStatusHelper;
import com.tencent.tbs.ad.plugin.util.AdHelper;
import com.tencent.tbs.ad.plugin.util.AdTitleBarManager;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.utils.TBSIntentUtils;

import java.lang.reflect.Method;

public class AdWebViewAdapter {
    protected AdWebView mAdWebView = null;
    protected IX5WebViewBase mMainWebView = null;
    protected Context mContext = null;
    protected boolean mADEnable = false;
    /**
     * Starts at Gravity.NO_GRAVITY; attachAdWebView and refreshTopSpliceLayout then store the last
     * applied mADWebViewPos value here, and refreshTopSpliceLayout re-applies gravity only when
     * the two differ.
     */
    protected int mLastGravity = Gravity.NO_GRAVITY;

    protected int mADStyle = 0;
    protected String mKey = null;
    protected String mClosePolicy = null;
    protected int mADWebViewWidth = 200;
    protected int mADWebViewPos = 0;
    protected AdDisplayInfo mAdDisplayInfo = null;
    protected String mReferer = null;
    protected int mHeightSpliceAd = 0;
    protected boolean mIsClickedAd = false;
    protected AdType mAdType = AdType.Unknow;
    protected Handler mHandler = null;
    protected boolean mIsPortrait = false;
    ImageView mClose_icon = null;
    private Drawable mCloseIcon;
    Button button = null;
    /**
     * The splice flag given to the constructor, which is also passed on to the AdWebView.
     */
    boolean bNewAd = false;
    /**
     * Geometry last applied by initSpliceWebView or refreshSpliceLayout; refreshSpliceLayout
     * compares new values against these four fields and skips relayout when all match.
     */
    private int mSpliceAdWebviewW = 0;
    private int mSpliceAdWebviewY = 0;
    private int mLastAdHeight = 0;
    /**
     * Last ad height in pixels pushed into layout; hideAdWebView resets it to 0 so that the main
     * view's top margin is applied again on the next show.
     */
    private int mLastTopMargin = 0;
    private String mAdId = "0";
    private int mDisplayMode = 0;
    /** 独立x5广告状态 **/
    protected enum AdStatus {
        /**
         * The declaration order matters: scheduleHeightUpdate uses compareTo(StatusLoaded) >= 0,
         * so Loaded, Show, Hide and Close count as loaded or later, and new constants must keep
         * that order.
         */
        StatusNone, StatusDetect,StatusLoading, StatusLoaded, StatusShow, StatusHide, StatusClose
    };
    public static enum AdType {
        Unknow, Bubble, Splice, SpliceForQQ
    };
    /**
     * Stays null after the short constructor until bindAdInfo or a page callback calls setStatus;
     * setStatus accepts any value while it is null.
     */
    protected AdStatus mAdStatus;

    /**
     * Only stores the references and creates the AdWebView; it reads no AdInfo, builds no close
     * button and installs no WebViewClient, so bindAdInfo has to supply the ad settings
     * afterwards.
     */
    public AdWebViewAdapter(Context context, boolean splice, IX5WebViewBase webView, AdDisplayInfo adDisplayInfo) {
        mMainWebView = webView;
        mContext = context;
        bNewAd = splice;

        mAdWebView = new AdWebView(context, splice, this);
        mAdDisplayInfo = adDisplayInfo;

    }

    /**
     * All fields read by the later steps are set first, because init builds the close button from
     * mADStyle and the content scale, and setupWebViewByStyle chooses a client from mADStyle and
     * mDisplayMode.
     */
    public AdWebViewAdapter(Context context, boolean splice, AdInfo info, IX5WebViewBase webView,
            AdDisplayInfo adDisplayInfo) {
        mMainWebView = webView;
        mContext = context;
        bNewAd = splice;

        mAdWebView = new AdWebView(context, splice, this);
        mAdDisplayInfo = adDisplayInfo;
        mADStyle = info.getStyle();
        // The same close option string is parsed twice: into a policy kept here, and into an
        // option handed to the AdWebView.
        mClosePolicy = AdHelper.parseClosePolicy(info.getCloseOption());
        mKey = info.getKey();
        mADWebViewWidth = info.getWidth();

        mAdId = info.getAdId();
        mADWebViewPos = info.getPosition();
        mDisplayMode = info.getDisplayMode();
        mAdStatus = AdStatus.StatusNone;
        mAdWebView.setCloseOption(AdHelper.parseCloseOption(info.getCloseOption()));

        mAdWebView.setScrollEnabled(true);

        onInit();
        init();
        setupWebViewByStyle();
    }
    
    /**
     * Re-applies a new AdInfo to an existing adapter without rebuilding the close button or the
     * WebViewClient. The status goes to Detect first, which setStatus allows even from Close; a
     * close policy other than "0" then moves it on to Close. Example: from Close with policy "0"
     * the result is Detect; with policy "1" it is Close. Clearing the page-loaded flag keeps
     * refreshTopSpliceLayout from showing the ad until the next onPageFinished.
     */
    public void bindAdInfo(AdInfo info) {
        mADStyle = info.getStyle();
        mClosePolicy = AdHelper.parseClosePolicy(info.getCloseOption());
        mKey = info.getKey();
        mADWebViewWidth = info.getWidth();

        mAdId = info.getAdId();
        mADWebViewPos = info.getPosition();
        mDisplayMode = info.getDisplayMode();
        setStatus(AdStatus.StatusDetect);
        if (!"0".equals(mClosePolicy)) {
            setStatus(AdStatus.StatusClose);
        }


        mAdWebView.setPageLoaded(false);
        mAdWebView.setCloseOption(AdHelper.parseCloseOption(info.getCloseOption()));

        mAdWebView.setScrollEnabled(true);
    }

    /**
     * Hook run by the full constructor before init; empty here.
     */
    protected void onInit() {
    }


    public AdWebView getAdWebView() {
        return mAdWebView;
    }

    /**
     * Hook run first by init, before the close button is set up; empty here.
     */
    public void initAdWebView() {
    }

    /**
     * Once the status is Close, every change except one to Detect is ignored. Example: Close→Show
     * and Close→Loaded are dropped, Close→Detect is applied, and any change from a status other
     * than Close is applied.
     */
    protected void setStatus(AdStatus newStatus) {
        if (mAdStatus != newStatus) {
            // Close状态下只允许从Close切换到Detected状态
            if (!(mAdStatus == AdStatus.StatusClose && newStatus != AdStatus.StatusDetect)) {
                mAdStatus = newStatus;
            }
        }
    }

    /**
     * Must run after mAdWebView exists, since the close button is created inside it and given a
     * click listener.
     */
    public void init() {
        initAdWebView();
        setupCloseButton(mADStyle);

    }

    /**
     * 根据广告类型配置广告页
     */
    private void setupWebViewByStyle() {
        // Styles 1, 2 and 32 always get the main client. Styles 4, 8, 132 and 136 get the Qb
        // client for display mode 1 and the main client for modes 0 and 2, and any other mode
        // installs no client here; other styles install none.
        switch (mADStyle) {
        case 1:
        case 2:
        case 32:
            initMainWebViewClient();
            break;
        case 4:
        case 8:
        case 132:
        case 136:
            if (mDisplayMode == 1) {
                initQbWebViewClient();
            } else if (mDisplayMode == 2 || mDisplayMode == 0) {
                initMainWebViewClient();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets up overlay (non-splice) mode. The view is added only when the main view's parent is a
     * FrameLayout, and addView then gives it the al_b params, which carry gravity but no margins.
     */
    protected void attachAdWebView() {
        mAdWebView.setOverlayMode(true);
        mAdWebView.setSpliceMode(false);
        mAdWebView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams al = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        al.gravity = Gravity.LEFT | Gravity.TOP;
        al.leftMargin = 0;
        al.topMargin = 0;
        mAdWebView.setLayoutParams(al);
        mAdWebView.setFocusableInTouchMode(true);
        // mADWebViewPos: 1 底部, 2 顶部
        FrameLayout.LayoutParams al_b = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Position 1 pins the ad to the bottom, and position 2 or a top splice pins it to the top;
        // any other position leaves the default gravity.
        if (mADWebViewPos == 1) {
            al_b.gravity = Gravity.BOTTOM;
        } else if (mADWebViewPos == 2 || isTopSplice()) {
            al_b.gravity = Gravity.TOP;
        }
        if (mMainWebView.getView().getParent() instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) (mMainWebView.getView()
                    .getParent());
            parent.addView(mAdWebView, al_b);
        }
        // Starts hidden; showAdWebView makes it visible once the page has loaded.
        mAdWebView.setVisibility(View.INVISIBLE);
        Configuration configuration = mContext.getResources()
                .getConfiguration();
        // Only switches portrait on; a non-portrait configuration leaves mIsPortrait as it was.
        if (configuration != null
                && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortrait(true);
        }
        // Recording the applied position stops refreshTopSpliceLayout from re-applying gravity
        // until mADWebViewPos changes.
        mLastGravity = mADWebViewPos;
    }

    /**
     * Hook that makes attachAdWebView pin the ad to the top; false here.
     */
    protected boolean isTopSplice() {
        return false;
    }

    /**
     * Adds the ad as a child of the main web view at an absolute position with the main view's
     * width. Y is adTop × scale: adTop 300 and scale 2.0 give y 600. Height is content height ×
     * content scale: 150 × 2.0 gives 300, which is cached in mLastAdHeight and passed to
     * setOverScrollY.
     */
    protected void initSpliceWebView() {
        // 切换拼接广告
        mAdWebView.setSpliceMode(true);
        mAdWebView.setOverlayMode(false);

        final int newADWebViewY = (int) (mAdDisplayInfo.getAdTop() * mAdDisplayInfo
                .getScale());
        final int newADWebViewW = mMainWebView.getView().getWidth();
        int newADWebViewH = (int) (mAdWebView.getWebContentHeight() * mAdWebView.getContentScale());
        int newHeightX5WebviewAD = (int) (mAdWebView.getWebContentHeight() * mAdWebView
                .getContentScale());
        AbsoluteLayout.LayoutParams parentLayout = new AbsoluteLayout.LayoutParams(
                mMainWebView.getView().getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, newADWebViewY);
        ViewGroup parentView = (ViewGroup) mMainWebView
                .getView();
        parentView.addView(mAdWebView, parentLayout);
        mSpliceAdWebviewY = newADWebViewY;
        mSpliceAdWebviewW = newADWebViewW;
        mLastAdHeight = newADWebViewH;
        mAdWebView.setMainWebView(mMainWebView);
        mAdWebView.setFocusableInTouchMode(true);
        setOverScrollY(newHeightX5WebviewAD);
        mAdWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called with true by the error handlers of both clients: it marks the load as failed and
     * hides the ad if it is being shown.
     */
    private void onVisibilityChanged(boolean visible) {
        mAdWebView.setLoadFailed(visible);

        if (visible) {
            if (mAdStatus == AdStatus.StatusShow)
                hideAdWebView();
        }
    }

    /**
     * 全屏广告、新闻广告、支持滚动广告、支持通知广告 相关代码抽取 初始化浏览器广告页的WebviewClient
     */
    public void initQbWebViewClient() {
        // The proxy wraps the client returned by AdHelper, and the callbacks overridden below
        // handle ad pages shown in display mode 1.
        IX5WebViewClient staticClient = AdHelper.getStaticWebViewClient();
        mAdWebView.setWebViewClient(new X5ProxyWebViewClient(staticClient) {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                    String url) {
                // Each click goes first to TBSIntentUtils with this app's package name and
                // mReferer. If that does not handle it, a deep link goes to AdHelper and any other
                // URL loads in the main view. In every case the ad is then hidden and a click
                // statistic keyed by style, position and mKey is recorded, and true is returned,
                // so the ad view never navigates by itself.
                String pkgName = mContext.getApplicationInfo().packageName;
                boolean handled = TBSIntentUtils.openUrlInQQBrowserWithReport(
                        mContext, url, "ad", pkgName, mReferer, new Point(0,
                                0), new Point(0, 0));
                if (!handled) {
                    if (AdHelper.isDeepLink(url)) {
                        // 直接由外投处理deeplink,不由浏览器处理
                        AdHelper.openDeepLink(view.getView()
                                .getContext(), url);
                    } else {
                        // 浏览器未处理则ad自己处理
                        mMainWebView.loadUrl(url);
                    }
                }

                hideAdWebView();
                X5CoreBeaconUploader.getInstance(mContext)
                        .userBehaviorStatistics(
                                AdHelper.getClickStatKey(mADStyle, mADWebViewPos)
                                        + mKey);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                    WebResourceRequest request) {
                // The request-based overload delegates to the String overload, so both paths
                // behave the same.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(IX5WebViewBase view, String url,
                    Bitmap favicon) {
                // Clearing both flags at page start keeps an earlier failure or completed load
                // from carrying over to the new page.
                mAdWebView.setPageLoaded(false);
                mAdWebView.setLoadFailed(false);
                AdStatusHelper.getInstance().report("AD_PAGE_STARTED", url,
                            mMainWebView.getUrl());
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, String url) {
                // setStatus ignores the change to Loaded while the status is Close; the height
                // query five seconds later lets the page report its height after it has settled.
                mAdWebView.setPageLoaded(true);
                setStatus(AdStatus.StatusLoaded);

                scheduleHeightUpdate( 5000);
                onLoadFinished();

                 AdStatusHelper.getInstance().report("AD_PAGE_FINISHED", url,
                 mMainWebView.getUrl());
            }

            @Override
            public void onContentSizeChanged(IX5WebViewBase view, int width,
                    int height) {
            }

            @Override
            public void onReceivedError(IX5WebViewBase view, int errorCode,
                    String description, String failingUrl) {
                // Only error codes below 800 count as failures; higher codes are ignored.
                if (errorCode < 800) {
                    onVisibilityChanged(true);
                }

            }

            @Override
            public void onReceivedHttpError(IX5WebViewBase view,
                    WebResourceRequest request, WebResourceResponse response) {
                // Same rule as onReceivedError, applied to the HTTP status code of the response.
                if (response.getStatusCode() < 800) {
                    // 响应HTTP错误
                    onVisibilityChanged(true);
                }

            }

        });
    }

    /**
     * 弹窗、首页拼接、扩展卡片 相关代码抽取 初始化首页广告页的WebviewClient
     */
    public void initMainWebViewClient() {
        IX5WebViewClient staticClient = AdHelper.getStaticWebViewClient();
        mAdWebView.setWebViewClient(new X5ProxyWebViewClient(staticClient) {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                    WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl()
                        .toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                    String url) {
                // A null URL goes back to the web view, and jsbridge URLs are consumed here
                // without any report or navigation.
                if (url == null) {
                    return false; // let the webview deal with it
                }
                if (url != null && url.startsWith("jsbridge")) {
                    return true;
                }

                // Every other click is reported to both AdStatusHelper and the beacon uploader
                // before any routing.
                AdStatusHelper.getInstance().reportWithExtra("NATIVE_AD_CLICK", url,
                            mMainWebView.getUrl(), "mKey=" + mKey);

                X5CoreBeaconUploader.getInstance(mContext)
                        .userBehaviorStatistics(
                                AdHelper.getClickStatKey(mADStyle, mADWebViewPos)
                                        + mKey);

                if (DefaultConfigurationManager.getInstance().isQbMode()) {
                    if ((mADStyle & 0x80) == 128) {
                        // 默认跳转QB
                        if (url.startsWith("mttbrowser://") == false) {
                            url = "mttbrowser://url="
                                    + UrlUtils.encode(url) + ",encoded=1,windowType=1";
                        }

                    }
                    if (url.startsWith("mttbrowser://")
                            || url.startsWith("qb://")) {
                        // 通知QB处理下载或者深链接
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(mContext.getPackageName());
                        intent.setData(Uri.parse(url));

                        Bundle b = new Bundle();
                        b.putString("url", url);
                        b.putInt("backType", 2);
                        b.putString("KEY_PID", mAdDisplayInfo.getMiniProgramPkgName());
                        intent.putExtras(b);
                        try {
                            mContext.startActivity(intent);
                            return true;
                        } catch (Exception e) {

                        }
                    }
                }
                // 插入视频广告处理
                if (url.contains("tbsad.video.advideodetail")
                        || url.contains("qb://video/advideodetail")) {
                    if (AdPartnerHelper.createView(
                            mContext, url,  (ViewGroup) mMainWebView.getView()
                            .getParent()) != null) {
                        return true;
                    } else {
                        if (AdHelper.isDeepLink(url)) {
                            AdHelper.openDeepLink(mContext, url);
                            return true;
                        }
                    }
                }
                // Fallback for every remaining URL: the navigation is recorded with the manager
                // and then loaded in the main view, never in the ad view.
                AdWebViewManager.getInstance().recordAdNavigation(mMainWebView);
                mMainWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(IX5WebViewBase view, String url,
                    Bitmap favicon) {
                mAdWebView.setPageLoaded(false);
                mAdWebView.setLoadFailed(false);
                AdStatusHelper.getInstance().report("AD_PAGE_STARTED", url,
                            mMainWebView.getUrl());
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, String url) {
                mAdWebView.setPageLoaded(true);
                setStatus(AdStatus.StatusLoaded);

                scheduleHeightUpdate( 5000);
                onLoadFinished();

                 AdStatusHelper.getInstance().report("AD_PAGE_FINISHED", url,
                 mMainWebView.getUrl());
            }

            @Override
            public void onContentSizeChanged(IX5WebViewBase view, int width,
                    int height) {
            }

            @Override
            public void onReceivedError(IX5WebViewBase view, int errorCode,
                    String description, String failingUrl) {
                if (errorCode < 800) {
                    onVisibilityChanged(true);
                }

            }

            @Override
            public void onReceivedHttpError(IX5WebViewBase view,
                    WebResourceRequest request, WebResourceResponse response) {
                if (response.getStatusCode() < 800) {
                    // 响应HTTP错误
                    onVisibilityChanged(true);
                }
            }
        });
    }

    protected void updateCloseButton() {
        layoutCloseButton();
    }

    /**
     * The button is square with a side of 30 × the content scale truncated to an int: scale 2.75
     * gives 2 × 30 = 60 px, and any scale below 1 gives 0 px. The first call creates the
     * ImageView, sets its drawable and adds it to the ad view; later calls only replace its layout
     * params.
     */
    private void layoutCloseButton() {

        // 放大 closebutton的点击范围以及position;
        int adScale = (int) mAdWebView.getContentScale();
        int btWidth = adScale * 30;

        if (mClose_icon == null) {

            mClose_icon = new ImageView(mContext);

            mCloseIcon = AdHelper.getDrawable("x5_close_ad_x");
            AdHelper.setImageDrawable(mClose_icon, mCloseIcon);

            mAdWebView.addView(mClose_icon);

            FrameLayout.LayoutParams alImage = new FrameLayout.LayoutParams(
                    btWidth, btWidth);
            alImage.gravity = Gravity.RIGHT;
            mClose_icon.setLayoutParams(alImage);
            mClose_icon.setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams alImage = new FrameLayout.LayoutParams(
                    btWidth, btWidth);
            alImage.gravity = Gravity.RIGHT;
            mClose_icon.setLayoutParams(alImage);
        }
    }

    /**
     * Returns the button's bounds relative to its parent, or an empty Rect when there is no button
     * or reading the bounds throws.
     */
    public Rect getCloseButtonRect() {
        Rect rect = null;
        if (mClose_icon == null) {
            rect = new Rect();
        } else {
            try {
                rect = new Rect(mClose_icon.getLeft(), mClose_icon.getTop(),
                        mClose_icon.getRight(), mClose_icon.getBottom());
            } catch (Exception e) {
                rect = new Rect();
            }
        }
        return rect;
    }

    /**
     * updateCloseButton creates mClose_icon on its first call, so the listener can be set right
     * after. A click only hides the ad (status Hide), so a later refresh can show it again.
     */
    private void setupCloseButton(int style) {
        updateCloseButton();

        mClose_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdWebView();
            }
        });
    }

    /**
     * Hook run from both clients' onPageFinished after the status becomes Loaded; empty here.
     */
    public void onLoadFinished() {
    }

    /**
     * Resizes the spliced ad, and does nothing once the status is Close. The layout height is
     * AdDisplayInfo's ad height × content scale, so 120 × 1.5 gives 180. A negative value hides
     * the ad and sets Close, which only bindAdInfo can leave; zero means no height yet and is
     * skipped.
     */
    protected void refreshSpliceLayout() {
        if (mAdStatus == AdStatus.StatusClose)
            return;
        final int newADWebViewY = (int) (mAdDisplayInfo.getAdTop() * mAdDisplayInfo
                .getScale());
        final int newADWebViewW = mMainWebView.getView().getWidth();
        int newADWebViewH = (int) (mAdWebView.getWebContentHeight() * mAdWebView.getContentScale());

        int newHeightX5WebviewAD = (int) (mAdDisplayInfo.getAdWebViewHeight() * mAdWebView
                .getContentScale());
        if (newHeightX5WebviewAD < 0) {
            hideAdWebView();
            setStatus(AdStatus.StatusClose);
            return;
        } else if (newHeightX5WebviewAD == 0) {
            return;
        }
        // Relayout happens only when content height, width, y or the applied height has changed,
        // which avoids calling requestLayout on every refresh.
        if (mLastAdHeight != newADWebViewH || mSpliceAdWebviewW != newADWebViewW
                || mSpliceAdWebviewY != newADWebViewY
                || mLastTopMargin != newHeightX5WebviewAD) {

            AbsoluteLayout.LayoutParams parentLayout = new AbsoluteLayout.LayoutParams(
                    newADWebViewW, newHeightX5WebviewAD, 0, newADWebViewY);
            mAdWebView.setLayoutParams(parentLayout);
            mAdWebView.requestLayout();

            mSpliceAdWebviewY = newADWebViewY;
            mSpliceAdWebviewW = newADWebViewW;
            mLastAdHeight = newADWebViewH;
            mLastTopMargin = newHeightX5WebviewAD;

            updateCloseButton();
            setOverScrollY(newHeightX5WebviewAD);
        }
    }

    /**
     * Caps the height from AdDisplayInfo at the page's content height and queries the height again
     * 10 ms later. Example: 400 requested with content 250 gives 250.
     */
    protected int getSpliceHeight() {
        int newHeightX5WebviewAD = mAdDisplayInfo.getAdWebViewHeight();
        if (newHeightX5WebviewAD > mAdWebView.getWebContentHeight()) {
            newHeightX5WebviewAD = mAdWebView.getWebContentHeight();
            scheduleHeightUpdate(10);
        }

        return newHeightX5WebviewAD;
    }

    /**
     * Resizes and shows the overlay ad placed by attachAdWebView, and does nothing once the status
     * is Close. It casts the current params to FrameLayout.LayoutParams, so the view must already
     * have FrameLayout params. Layout params are set again only when width, height or position has
     * changed.
     */
    protected void refreshTopSpliceLayout() {
        if (mAdStatus == AdStatus.StatusClose)
            return;
        boolean forceUpdate = false;
        FrameLayout.LayoutParams al_b = (FrameLayout.LayoutParams) mAdWebView
                .getLayoutParams();

        final int newADWebViewW = mMainWebView.getView().getWidth();
        final int newADWebViewH = getSpliceHeight();
        int newHeightX5WebviewAD = (int) (newADWebViewH * mAdWebView
                .getContentScale());

        if (newHeightX5WebviewAD < 0) {
            hideAdWebView();
            setStatus(AdStatus.StatusClose);
            return;
        }
        mAdWebView.setAdHeight(newADWebViewH);

        if (newADWebViewW != al_b.width) {
            al_b.width = newADWebViewW;
            forceUpdate = true;
        }
        // A zero height keeps the current height instead of collapsing the view.
        if (newHeightX5WebviewAD != 0
                && newHeightX5WebviewAD != al_b.height) {
            al_b.height = newHeightX5WebviewAD;
            forceUpdate = true;
        }
        // A position other than 1 or 2 leaves the gravity unchanged but is still recorded, so it
        // is not checked again.
        if (mLastGravity != mADWebViewPos) {
            if (mADWebViewPos == 1) {
                al_b.gravity = Gravity.BOTTOM;
            } else if (mADWebViewPos == 2) {
                al_b.gravity = Gravity.TOP;
            }
            mLastGravity = mADWebViewPos;
            forceUpdate = true;
        }
        if (forceUpdate) {
            // set top locate
            try {
                if (DefaultConfigurationManager.getInstance().isQbMode()
                        && AdTitleBarManager.getTitleBar() != null) {
                    al_b.topMargin = AdTitleBarManager.getTitleBar().getTitleHeight(mMainWebView);
                }
            } catch (Exception e) {

            }

            mAdWebView.setLayoutParams(al_b);
            updateCloseButton();
        }

        // The ad is shown only after a load that has not been hidden since, when the view is not
        // covered and is more than 10 px tall.
        if (mAdStatus == AdStatus.StatusLoaded
                && !mAdWebView.isCovered() && mAdWebView.isPageLoaded()
                && newHeightX5WebviewAD > 10) {
            showAdWebView();
        }
        // 顶部广告高度变化时,调整webview的topMargin,改变mainwebview位置
        if (mAdStatus == AdStatus.StatusShow
                && mLastTopMargin != newHeightX5WebviewAD) {
            mLastTopMargin = newHeightX5WebviewAD;

            // set mainwebview adjust
            FrameLayout.LayoutParams mainLParams = (FrameLayout.LayoutParams) mMainWebView
                    .getView().getLayoutParams();
            mainLParams.gravity = Gravity.BOTTOM;
            mainLParams.topMargin = newHeightX5WebviewAD;

            mMainWebView.getView().setLayoutParams(mainLParams);
        }
    }

    // 顶部广告页展示enable状态触发器
    protected boolean showAdWebView() {
        // Acts only when the ad is not visible yet, and sets the status to Show first. For the key
        // "qb_loadErrorPage" it becomes visible only after a script run in the main view returns
        // the JSON string "flag" (case ignored); any other result hides it and records a _noflag
        // statistic. Returns true whenever showing was started, even though the check finishes
        // later.
        boolean refreshStatus = false;
        if (mAdWebView != null && mAdWebView.getVisibility() != View.VISIBLE) {
            setStatus(AdStatus.StatusShow);

            if ("qb_loadErrorPage".equals(mKey)) {
                String script = "javascript:(function(){return window.errorpagexyx;})();";
                AdHelper.evaluateJavascript(mMainWebView, null, script, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object flag) {
                        checkErrorPageFlag((String) flag);
                    }

                    public void checkErrorPageFlag(String flag) {
                        if (!"\"flag\"".equalsIgnoreCase(flag)) {
                            hideAdWebView();
                            X5CoreBeaconUploader.getInstance(mContext)
                                    .userBehaviorStatistics(
                                            AdHelper.getShowStatKey(mADStyle,
                                                    mADWebViewPos)
                                                    + mKey + "_noflag");
                        } else {
                            mAdWebView.setVisibility(View.VISIBLE);

                        }
                    }
                });
            } else {
                mAdWebView.setVisibility(View.VISIBLE);
            }
            refreshStatus = true;
        }

        return refreshStatus;
    }

    // 顶部广告页Disable状态触发
    public boolean hideAdWebView() {
        // Clearing the page-loaded flag keeps refreshTopSpliceLayout from showing the ad again
        // until the next page finishes loading. Returns true only when the view was actually made
        // invisible; the Hide status is ignored while the status is Close.
        boolean refreshStatus = false;
        setStatus(AdStatus.StatusHide);
        mLastTopMargin = 0;
        mAdWebView.setPageLoaded(false);
        if (mAdWebView != null && mAdWebView.getVisibility() != View.INVISIBLE) {
            mAdWebView.setVisibility(View.INVISIBLE);
            refreshStatus = true;
        }
        return refreshStatus;
    }

    /**
     * Routes to showAdWebView or hideAdWebView, which also update the status.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            showAdWebView();
        } else {
            hideAdWebView();
        }
    }

    public void setPortrait(boolean portrait) {
        mIsPortrait = portrait;
    }

    /**
     * The height is converted to a value for the main view as density × height / scale, so density
     * 3, height 300 and scale 2 give 450; a covered ad sends 0. The setter on the settings
     * extension is looked up by reflection, and any Throwable, including a missing method, is
     * ignored.
     */
    protected void setOverScrollY(int heightX5WebviewAD) {
        if (mAdWebView.isCovered())
            heightX5WebviewAD = 0; // 如果已经被遮住，则为0
        int overScrollY = (int) (DeviceUtilsF.getDensity() * heightX5WebviewAD / mAdDisplayInfo
                .getScale());
        try {
            IX5WebSettingsExtension extension = mMainWebView
                    .getX5WebViewExtension().getSettingsExtension();
            if (extension != null) {
                Class clazz = Class.forName(extension.getClass().getName());
                Method method = clazz.getDeclaredMethod(
                        "setSplicedNativeAdHeight", int.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(extension, overScrollY);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void onResize(int width) {
    }

    public void onCapture(Bitmap btm, boolean param,
            boolean isIncognitoMode, boolean isNightMode, float l, float t) {

    }

    /**
     * Does nothing when no ad view exists.
     */
    public void destroyAdWebView() {
        if (mAdWebView != null) {
            mAdWebView.destroy();
        }
    }

    /**
     * Posts a delayed JavaScript call on the inner web view that reports
     * document.body.clientHeight through bubbleAdJs.setWvHeight. The conditions are checked when
     * the call runs, not when it is posted: status Loaded, Show or Hide, never Close, and the view
     * not covered. Nothing is posted if the ad view or its inner web view is null.
     */
    private void scheduleHeightUpdate(int delay) {
        if (mAdWebView != null && mAdWebView.getWebView() != null) {
            mAdWebView.getWebView().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (mAdWebView != null
                            && mAdStatus != AdStatus.StatusClose
                            && mAdStatus.compareTo(AdStatus.StatusLoaded) >= 0
                            && !mAdWebView.isCovered()) {
                        mAdWebView
                                .loadUrl("javascript:bubbleAdJs.setWvHeight(document.body.clientHeight)");
                    }
                }
            }, delay);
        }
    }

    /**
     * Hook that always returns false here.
     */
    public boolean shouldIntercept(int adPos) {
        return false;
    }
    
    /**
     * Each of these three setters forwards to the ad view only when it exists.
     */
    public void setAdWebViewAllowed(boolean allowed) {
    	if (mAdWebView != null) {
    		mAdWebView.setAllowed(allowed);
    	}
    }
    
    public void setAdWebViewEnabled(boolean enabled) {
    	if (mAdWebView != null) {
    		mAdWebView.setAdEnabled(enabled);
    	}
    }
    
    public void setAdWebViewHidden(boolean hidden) {
    	if (mAdWebView != null) {
    		mAdWebView.setHidden(hidden);
    	}
    }
}

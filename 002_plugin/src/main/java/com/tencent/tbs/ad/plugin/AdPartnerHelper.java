/*
 * Acts as a single entry point for an ad plugin. Host code and page JavaScript call one object,
 * which forwards each request to the singleton manager that handles ad data, downloads, screen ads
 * or event reporting. Two string dispatchers carry most of the traffic: notifyDownloadEvent maps
 * download lifecycle event names to handlers that report an event code and update the download
 * handler, and execJsApi maps JavaScript method names to helpers whose string result goes back to
 * the page. initialize has to run first, because the reporting event handlers pass the application
 * context it stores. Unknown names are ignored: execJsApi returns null and notifyDownloadEvent
 * does nothing.
 */
package com.tencent.tbs.ad.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.data.AdDataManager;
import com.tencent.tbs.ad.plugin.download.AdDownloadHandler;
import com.tencent.tbs.ad.plugin.info.AdInfoHolder;
import com.tencent.tbs.ad.plugin.report.AdJsApiHandler;
import com.tencent.tbs.ad.plugin.report.AdStatReporter;
import com.tencent.tbs.ad.plugin.report.AdEventReporter;
import com.tencent.tbs.ad.plugin.screen.ScreenAdManager;
import com.tencent.tbs.ad.plugin.view.AdViewCreator;
import com.tencent.tbs.common.jsapi.IDownloadParam;
import com.tencent.tbs.common.jsapi.JsapiCallback;
import com.tencent.tbs.common.utils.URLUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPartnerHelper {

    /**
     * Application context saved by initialize; every download-event handler that reports passes it
     * to a reporter, so those reports carry null until initialize has run.
     */
    private Context appContext;

    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed here is
        // not held by this process-wide singleton; the download handler still receives the
        // original context.
        appContext = context.getApplicationContext();
        // 初始化JSAPI处理类
        AdJsApiHandler.getInstance().init();
        // 初始化广告下载安装处理类
        AdDownloadHandler.getInstance().init(context);
    }

    /**
     * Registers the page's web view with the download handler; execJsApi also reaches it for
     * "register". The result is always "0".
     */
    public String registerWebView(Object webView) {
        AdDownloadHandler.getInstance().register(webView);
        return "0";
    }

    private AdPartnerHelper() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        static AdPartnerHelper instance = new AdPartnerHelper();
    }

    public static AdPartnerHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Static, unlike the other entry points: each call builds a fresh AdViewCreator and returns
     * whatever view it creates for the key inside rootView.
     */
    public static View createView(Context context, String key, ViewGroup rootView) {
        return new AdViewCreator().createView(context, key, rootView);
    }

    /**
     * The methods from here to detachAdFromWebView forward unchanged to the ad data manager and
     * return its result as is.
     */
    public void removeAdByKey(String key) {
        AdDataManager.getInstance().removeAd(key);
    }

    public boolean hasAd(Context context, String key) {
        return AdDataManager.getInstance().hasAd(context, key);
    }

    public JSONObject getAdConfig(String key) {
        return AdDataManager.getInstance().getAdInfo(key);
    }

    public void releaseAd(String key) {
        AdDataManager.getInstance().releaseAd(key);
    }

    public void saveAdInfo(JSONObject info) {
        AdDataManager.getInstance().saveAdInfo(info);
    }

    public JSONObject queryAdInfo(Context context, String key, String gdtAd) {
        return AdDataManager.getInstance().queryAdInfo(context, key, gdtAd);
    }

    public JSONArray queryAdList(Context context, String key, String gdtAd, int requestNum) {
        return AdDataManager.getInstance().queryAdList(context, key, gdtAd, requestNum);
    }

    public int getAdState(Context context, String key) {
        return AdDataManager.getInstance().getAdState(context, key);
    }

    /**
     * Passes null as the third argument, so callers can set only the time-check flag and the ad
     * id.
     */
    public JSONObject loadAdConfig(boolean checkTime, String gdtAd) {
        return AdDataManager.getInstance().loadAdConfig(checkTime, gdtAd, null);
    }

    public JSONArray queryAdListByType(Context context, String gdtAd,
            int adType) {
        return AdDataManager.getInstance().queryAdListByType(context, gdtAd, adType);
    }

    /**
     * Full form that passes a record id through; recordAdEventBrief below is the same call without
     * it.
     */
    public void recordAdEvent(String eventType, String gdtId, String appUrl, String type,
            String department, String recordUuid) {
        AdDataManager.getInstance().recordAdEvent(eventType, gdtId, appUrl, type, department,
                recordUuid);
    }

    public void recordAdEventBrief(String eventType, String gdtId, String appUrl, String type,
            String department) {
        AdDataManager.getInstance().recordAdEventBrief(eventType, gdtId, appUrl, type, department);
    }

    public void attachAdToWebView(Object webView, String key) {
        AdDataManager.getInstance().attachAdToWebView(webView, key);
    }

    public JSONObject fetchAdConfig(Context context, String gdtId, String appUrl) {
        return AdDataManager.getInstance().fetchAdConfig(context, gdtId, appUrl);
    }

    public void detachAdFromWebView(Object webView, String key) {
        AdDataManager.getInstance().detachAdFromWebView(webView, key);
    }

    /**
     * Dispatches a download lifecycle event by name to the handler below.
     */
    public void notifyDownloadEvent(String event, IDownloadParam downloadParam,
            Map<String, Object> info) {
        int taskId = -1;
        if (downloadParam != null) {
            taskId = downloadParam.getTaskId();
        }

        // Names must match exactly and are case-sensitive. finishInstall, unStartDownload and
        // runApp use only the info map. finishDownload, pauseDownload and cancelDownload use only
        // the download parameter. The other events use both.
        switch (event) {
            case "startDownload":
                onStartDownload(downloadParam, info);
                break;
            case "startInstall":
                onStartInstall(downloadParam, info);
                break;
            case "installFail":
                onInstallFail(downloadParam, info);
                break;
            case "finishInstall":
                onFinishInstall(info);
                break;
            case "finishDownload":
                onFinishDownload(downloadParam);
                break;
            case "downloadFail":
                onDownloadFail(downloadParam, info);
                break;
            case "cancelDownload":
                onCancelDownload(downloadParam, info);
                break;
            case "pauseDownload":
                onPauseDownload(downloadParam, info);
                break;
            case "unStartDownload":
                onUnStartDownload(info);
                break;
            case "runApp":
                onRunApp(info);
                break;
        }
    }

    /**
     * Launching an app first marks its package as installed and then reports stat "7" for it; a
     * missing pkgName entry is passed on as null.
     */
    private void onRunApp(Map<String, Object> info) {

        if (info == null) {
            return;
        }
        String pkgName = info.get("pkgName") == null ? null : info.get("pkgName").toString();
        AdStatReporter.getInstance().markInstalled(appContext, pkgName);
        AdStatReporter.getInstance().reportStat(appContext, pkgName, "7");
    }

    private void onUnStartDownload(Map<String, Object> info) {
        // Nothing is reported unless an errorCode entry exists; a missing url is reported as an
        // empty string.
        if (info == null || info.get("errorCode") == null) {
            return;
        }
        String errorCodeStr = info.get("errorCode") == null ? "" : info.get("errorCode").toString();
        String downloadUrl = info.get("url") == null ? "" : info.get("url").toString();
        AdEventReporter.getInstance().reportError(appContext, downloadUrl, errorCodeStr);

    }

    /**
     * Reports code "3" with the task URL of the parameter; the info map is not read.
     */
    private void onPauseDownload(IDownloadParam downloadParam, Map<String, Object> info) {
        AdEventReporter.getInstance()
                .reportEvent(appContext, downloadParam.getTaskUrl(), "3",
                        "pauseDownload");
    }

    /**
     * Same pattern as pause, but with code "4" and the cancel label.
     */
    private void onCancelDownload(IDownloadParam downloadParam, Map<String, Object> info) {
        AdEventReporter.getInstance()
                .reportEvent(appContext, downloadParam.getTaskUrl(), "4",
                        "cancelDownload");
    }

    /**
     * A null info map is reported under code "9" with a fixed detail. Otherwise code "5" carries
     * the error code; with no errorCode entry the detail reads "DownloadErrorCode=null".
     */
    private void onDownloadFail(IDownloadParam downloadParam, Map<String, Object> info) {
        String errorCode = null;
        if (info == null) {
            AdEventReporter.getInstance()
                    .reportEvent(appContext, downloadParam.getUrl(), "9",
                            "DownloadErrorCode=resolvedomin");
        } else {
            errorCode = info.get("errorCode") != null ? info.get("errorCode").toString() : null;
            AdEventReporter.getInstance()
                    .reportEvent(appContext, downloadParam.getUrl(), "5",
                            "DownloadErrorCode=" + errorCode);
        }
    }

    /**
     * Each entry is taken only when it has the expected type, so a wrongly typed value becomes
     * null instead of throwing.
     */
    private void onFinishInstall(Map<String, Object> info) {
        if (info == null) {
            return;
        }
        String appUrl = null;
        String packageName = null;
        Context context = null;
        if (info.get("appUrl") instanceof String) {
            appUrl = (String) info.get("appUrl");
        }
        if (info.get("packageName") instanceof String) {
            packageName = (String) info.get("packageName");
        }
        if (info.get("context") instanceof Context) {
            context = (Context) info.get("context");
        }
        // Reports install completion under code "2" with the stored appContext before the download
        // handler is told, and that handler gets the context from the map instead.
        AdEventReporter.getInstance()
                .reportEventWithPackage(appContext, appUrl, "2", null, packageName);
        AdDownloadHandler.getInstance().finishInstall(packageName, context);
    }

    private void onFinishDownload(IDownloadParam downloadParam) {
        AdDownloadHandler.getInstance().finishDownload(downloadParam);
    }

    private void onStartInstall(IDownloadParam downloadParam, Map<String, Object> info) {
        AdDownloadHandler.getInstance().startInstall(downloadParam, info);

    }

    /**
     * Reports code "0" with the app URL and package name before the download handler starts
     * tracking the task.
     */
    private void onStartDownload(IDownloadParam downloadParam, final Map<String, Object> info) {
        String appUrl = (String) info.get("appUrl");
        String pkgName = (String) info.get("packageName");
        AdEventReporter.getInstance()
                .reportEventWithPackage(appContext, appUrl, "0", null, pkgName);
        AdDownloadHandler.getInstance().startDownload(downloadParam);
    }

    private void onInstallFail(IDownloadParam downloadParam, Map<String, Object> info) {
        // Stays -1 when info is null; otherwise it is unboxed from the Integer in "ret", so ret 12
        // gives the detail "InstallErrorCode=12".
        int errorCode = -1;
        if (info != null) {
            errorCode = (Integer) (info.get("ret"));
        }
        AdEventReporter.getInstance()
                .reportEvent(appContext, downloadParam.getUrl(), "8",
                        "InstallErrorCode=" + errorCode);
    }

    /**
     * Routes a JavaScript call by method name. The web view and context come from the info map's
     * "webView" and "context" entries and stay null when there is no map. Any Throwable, such as a
     * ClassCastException from a non-Context "context" entry or a failure inside a helper, makes
     * the result null, the same as an unknown name.
     */
    public String execJsApi(String methodName, JsapiCallback callback,
            JSONObject argsJsonObj, String fullUrl,
            Map<String, Object> info) {

        try {
            Context context = null;
            Object webView = null;
            if (info != null) {
                webView = info.get("webView");
                context = (Context) info.get("context");
            }
            // Some page-facing names differ from the helper names: reportMsgByURL goes to
            // reportAdEvent, isAdBusinessDownload to checkAdUrl, and isAdBusinessAPK to
            // checkAppInstalled.
            switch (methodName) {
                case "fetchAdList":

                    return fetchAdList(argsJsonObj, context, callback, webView);
                case "showScreenAd":

                    return showScreenAd(argsJsonObj, context, callback, webView);
                case "preloadScreenAd":

                    return preloadScreenAd(argsJsonObj, context, callback);
                case "reinstallTipsEvent":

                    return reinstallTipsEvent(argsJsonObj, context, callback);
                case "canUseAdFeature":

                    return canUseAdFeature(argsJsonObj, callback);
                case "reportMsgByURL":

                    return reportAdEvent(argsJsonObj, callback);
                case "getAdInfo":

                    return getAdInfo(argsJsonObj);
                case "setAdInfo":

                    return setAdInfo(argsJsonObj);
                case "isAdBusinessDownload":

                    return checkAdUrl(argsJsonObj, context, callback);
                case "isAdBusinessAPK":

                    return checkAppInstalled(argsJsonObj, context, callback);
                case "setMediaInfo":

                    return setMediaInfo(argsJsonObj);
                case "putIntoClipboard":

                    return putIntoClipboard(argsJsonObj, context, callback);
                case "doAdAction":

                    return doAdAction(argsJsonObj, context, callback);
                case "hideScreenAd":

                    return hideScreenAd(webView);
                case "register":

                    return registerWebView(webView);
                case "unregister":

                    return unregisterWebView();
                case "getUninstallAppInfo":

                    return getUninstallAppInfo(callback, argsJsonObj);
                case "getInstalledAppInfo":

                    return getInstalledAppInfo(callback, argsJsonObj);
                case "installAppWithKey":

                    return installAppWithKey(callback, argsJsonObj);
                default:
                    return null;
            }
        } catch (Throwable e) {

            return null;
        }
    }

    private String getInstalledAppInfo(JsapiCallback callback, JSONObject argsJsonObj) {
        return AdDownloadHandler.getInstance().getInstalledAppInfo(callback, argsJsonObj);
    }

    private String getUninstallAppInfo(JsapiCallback callback, JSONObject argsJsonObj) {
        return AdDownloadHandler.getInstance().getUninstallAppInfo(callback, argsJsonObj);
    }

    private String installAppWithKey(JsapiCallback callback, JSONObject argsJsonObj) {
        //返回-1参数为空
        //返回-2解析参数异常
        //返回-3广告key值为空
        //返回-4没有对应的广告信息
        if (argsJsonObj == null) {
            return "-1";
        }
        String key = "";
        try {
            // get throws for an absent key, and the cast throws for a non-string value such as a
            // number; both cases return "-2".
            key = (String) argsJsonObj.get("key");
        } catch (Exception e) {
            return "-2";
        }
        if (TextUtils.isEmpty(key)) {
            return "-3";
        }
        JSONObject requestInfo = AdDataManager.getInstance().getAdInfo(key);
        if (requestInfo == null) {
            return "-4";
        }
        // The state from the data manager is returned to the page as text. Install events and
        // stats are reported only when that state is 0.
        int adState = AdDataManager.getInstance().getAdState(callback.getContext(), key);
        if (adState == 0) {
            AdEventReporter.getInstance()
                    .reportAdInfoEvent(callback.getContext(), AdEventReporter.TYPE_INSTALL,
                            callback.getUrl(), requestInfo);
            AdStatReporter.getInstance()
                    .reportAdStat(callback.getContext(), requestInfo, AdStatReporter.STAT_INSTALL);
        }
        return String.valueOf(adState);
    }

    /**
     * Unregisters from the download handler without taking any web view; the result is always "0".
     */
    private String unregisterWebView() {
        AdDownloadHandler.getInstance().unregister();
        return "0";
    }

    private String checkAdUrl(JSONObject argsJsonObj, Context context, JsapiCallback callback) {
        // optString gives an empty string for a missing url; the boolean result goes back as
        // "true" or "false".
        String apkUrl = argsJsonObj.optString("url");
        boolean result = AdJsApiHandler.getInstance().checkUrl(callback, apkUrl);
        return "" + result;
    }

    private String checkAppInstalled(JSONObject argsJsonObj, Context context, JsapiCallback callback) {
        // Reads the lower-case key "packagename" and returns the installed check as "true" or
        // "false".
        String pkgName = argsJsonObj.optString("packagename");

        return "" + AdJsApiHandler.getInstance().checkAppInstalled(callback, pkgName,
                context);
    }

    private String setMediaInfo(JSONObject argsJsonObj) {
        // The download handler's string result is returned unchanged.
        return AdDownloadHandler.getInstance().setMediaInfo(argsJsonObj);
    }

    private String putIntoClipboard(JSONObject argsJsonObj, Context context,
            JsapiCallback callback) {
        // Hands the callback's JS helper to the clipboard code and returns its string result.
        return AdJsApiHandler.getInstance()
                .putIntoClipboard(callback.getJsHelper(), argsJsonObj, context);
    }

    private String doAdAction(JSONObject argsJsonObj, Context context, JsapiCallback callback) {
        // Passes the callback together with its callback id, and returns the boolean as text.
        boolean result = AdJsApiHandler.getInstance()
                .doAction(callback, callback.getCallbackId(), argsJsonObj);
        return "" + result;
    }

    private String fetchAdList(JSONObject argsJsonObj, Context context, JsapiCallback callback,
            Object webView) {
        boolean result = AdJsApiHandler.getInstance()
                .fetchAdList(callback, callback.getCallbackId(), argsJsonObj, context);
        return "" + result;
    }

    private String hideScreenAd(Object webView) {
        // Gives "-2" when the web view is not an IX5WebViewBase. Otherwise it hides with the same
        // first argument 1 that show and preload use, and returns "0".
        String result = "-2";
        if (webView instanceof IX5WebViewBase) {
            ScreenAdManager.getInstance()
                    .hideScreenAd(1, (IX5WebViewBase) webView);
            result = "0";
        }

        return result;
    }

    private String showScreenAd(JSONObject argsJsonObj, Context context, JsapiCallback callback,
            Object webView) {
        boolean result;
        // The value passed in the page-URL position is the callback id.
        String pageUrl = callback.getCallbackId();

        if (webView instanceof IX5WebViewBase) {
            result = ScreenAdManager.getInstance()
                    .showScreenAd(context, 1,
                            (IX5WebViewBase) webView, null,
                            pageUrl, true, false);
        } else {
            // A web view that is not an IX5WebViewBase gives "-1" here, while hideScreenAd uses
            // "-2" for the same case.
            return "-1";
        }
        return "" + result;
    }

    private String preloadScreenAd(JSONObject argsJsonObj, Context context,
            JsapiCallback callback) {
        // A missing url falls back to the callback URL as resolved by the event reporter.
        String url = optStringParam(argsJsonObj, "url", null);
        if (url == null) {
            url = AdEventReporter.getInstance().getCallbackUrl(callback);
        }
        boolean result = ScreenAdManager.getInstance().preloadScreenAd(context,
                1, url);

        return "" + result;
    }

    private String reinstallTipsEvent(JSONObject argsJsonObj, Context context,
            JsapiCallback callback) {
        // Both "key" and "eventType" must be present, and the key must have saved ad info;
        // otherwise the result is "-1".
        String key = null;
        String type = null;
        try {
            key = argsJsonObj.getString("key");
            type = argsJsonObj.getString("eventType");
        } catch (JSONException e) {
            return "-1";
        }
        JSONObject reinstallTipsInfo = AdDataManager.getInstance().getAdInfo(key);
        if (reinstallTipsInfo == null) {
            return "-1";
        }
        String pageUrl = AdEventReporter.getInstance().getCallbackUrl(callback);
        // "show" reports a show event and saves the info back, and "close" reports a close and
        // releases the ad. Any other type changes nothing but still returns "0".
        if ("show".equals(type)) {
            AdEventReporter.getInstance()
                    .reportAdInfoEvent(context, AdEventReporter.TYPE_SHOW, pageUrl, reinstallTipsInfo);
            AdDataManager.getInstance().saveAdInfo(reinstallTipsInfo);
        } else if ("close".equals(type)) {
            AdEventReporter.getInstance()
                    .reportAdInfoEvent(context, AdEventReporter.TYPE_CLOSE, pageUrl, reinstallTipsInfo);
            AdDataManager.getInstance().releaseAd(key);
        }
        return "0";
    }

    private String canUseAdFeature(JSONObject argsJsonObj, JsapiCallback callback) {
        // Allowed only when the calling page URL matches the domain list URLUtil looks up for id
        // 286; false is passed through as the third argument.
        boolean can = URLUtil.isUrlMatchDomainList(callback.getUrl(), 286,
                false);
        return can ? "true" : "false";

    }

    private String reportAdEvent(JSONObject argsJsonObj, JsapiCallback callback) {
        // Missing fields become empty strings, and the reporter's string result is returned
        // unchanged.
        String reportUrl = optStringParam(argsJsonObj, "reportUrl", "");
        String appUrl = optStringParam(argsJsonObj, "appUrl", "");
        String type = optStringParam(argsJsonObj, "type", "");
        return AdEventReporter.getInstance().reportAd(appUrl, type, reportUrl, callback);

    }

    private String getAdInfo(JSONObject argsJsonObj) {
        // Reads the holder's entry at position 0, whatever the arguments are.
        int position = 0;
        return AdInfoHolder.getInstance().getAdInfo(position);
    }

    private String setAdInfo(JSONObject argsJsonObj) {
        // ifShowAd defaults to "false" and every other field to an empty string; the holder gets
        // all eight as one unit, and the result is always "succeed".
        String isShowAd = optStringParam(argsJsonObj, "ifShowAd", "false");
        String adType = optStringParam(argsJsonObj, "adType", "");
        String adPosId = optStringParam(argsJsonObj, "adPos", "");
        String appId = optStringParam(argsJsonObj, "appId", "");
        String adId = optStringParam(argsJsonObj, "adId", "");
        String adShape = optStringParam(argsJsonObj, "adShape", "");
        String adUrl = optStringParam(argsJsonObj, "adUrl", "");
        String adOpenType = optStringParam(argsJsonObj, "adOpenType", "");

        AdInfoHolder.getInstance()
                .setAdInfoUnit(isShowAd, adType, adPosId, appId, adId, adShape, adUrl,
                        adOpenType);
        return "succeed";
    }

    /**
     * Returns fallback for a null object or an absent key. A present value is read with getString,
     * and fallback is also returned if that throws. For example, a key "url" that is missing with
     * fallback null gives null, so preloadScreenAd then uses the callback URL.
     */
    protected String optStringParam(JSONObject json, String key, String fallback) {
        if (null == json || !json.has(key)) {
            return fallback;
        } else {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                return fallback;
            }
        }
    }
}

/*
 * Tracks the apps that ads link to, one record per app URL in insertion order, each with a state,
 * a package name and the downloaded file's path. Download events move a record from STATE_NONE to
 * STATE_DOWNLOADING and then STATE_READY_TO_INSTALL, startInstall hands the file to the system
 * installer, and finishInstall marks records STATE_INSTALLED by package. State queries also count
 * a package found on the device as installed. init must come before startInstall and before any
 * check that relies on the stored context.
 */
package com.tencent.tbs.ad.plugin.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.tbs.ad.plugin.data.AdDataManager;
import com.tencent.tbs.ad.plugin.report.AdStatReporter;
import com.tencent.tbs.common.jsapi.IDownloadParam;
import com.tencent.tbs.common.jsapi.JsapiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告应用的下载与安装：按应用url跟踪其状态，并向页面报告
 */
public class AdDownloadHandler {
    /** 已下载未安装，可以安装 */
    public static final int STATE_READY_TO_INSTALL = 0;
    /**
     * The state of a new record, and the answer for a URL that has no record.
     */
    public static final int STATE_NONE = 1;
    /**
     * Set by startDownload, and kept when that call repeats.
     */
    public static final int STATE_DOWNLOADING = 2;
    /**
     * Set by finishInstall, and also reported whenever the package is found on the device.
     */
    public static final int STATE_INSTALLED = 3;

    private static final AdDownloadHandler instance = new AdDownloadHandler();
    private final Map<String, App> apps = new LinkedHashMap<>();
    /**
     * The application context from init, used when a caller passes none and by startInstall and
     * appsIn.
     */
    private Context context;

    private static class App {
        String url;
        String packageName;
        String filePath;
        int state = STATE_NONE;
    }

    public static AdDownloadHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds nothing tied to a single
        // activity.
        this.context = context.getApplicationContext();
    }

    public void register(Object webView) {
    }

    public void unregister() {
    }

    /**
     * Creates the record on first use of a URL and looks up its package name only then, from the
     * ad with the same appUrl; an ad saved later does not fill it in. This lock is held while the
     * data manager's lock is taken.
     */
    private synchronized App app(String url) {
        App app = apps.get(url);
        if (app == null) {
            app = new App();
            app.url = url;
            JSONObject info = AdDataManager.getInstance().getAdInfoByAppUrl(url);
            app.packageName = info == null ? null : info.optString("packageName", null);
            apps.put(url, app);
        }
        return app;
    }

    public void startDownload(IDownloadParam param) {
        app(param.getUrl()).state = STATE_DOWNLOADING;
    }

    public void finishDownload(IDownloadParam param) {
        App app = app(param.getUrl());
        app.filePath = param.getFilePath();
        app.state = STATE_READY_TO_INSTALL;
    }

    /** Sends the install intent for the downloaded file. */
    public void startInstall(IDownloadParam param, Map<String, Object> info) {
        App app = app(param.getUrl());
        // A package name given with the install replaces the one found from the ad.
        if (info != null && info.get("packageName") instanceof String) {
            app.packageName = (String) info.get("packageName");
        }
        // The path from the event wins over the one stored by finishDownload; with neither, new
        // File(null) throws a NullPointerException.
        File file = new File(param.getFilePath() != null ? param.getFilePath() : app.filePath);
        // The authority must match a FileProvider declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        // NEW_TASK is needed because the stored context is not an activity, and the read grant
        // lets the installer open the content URI. The state is not changed here.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public synchronized void finishInstall(String packageName, Context context) {
        // The context is not used; every record with this package is marked, and a null package
        // marks none.
        for (App app : apps.values()) {
            if (packageName != null && packageName.equals(app.packageName)) {
                app.state = STATE_INSTALLED;
            }
        }
    }

    /** STATE_INSTALLED when the package is on the device, else the state of its download. */
    public int getAppState(Context context, String url, String packageName) {
        // The device check runs first and outside the lock, so a package found on the device wins
        // over any recorded state, e.g. STATE_DOWNLOADING.
        if (isInstalled(context, packageName)) {
            return STATE_INSTALLED;
        }
        synchronized (this) {
            App app = apps.get(url);
            return app == null ? STATE_NONE : app.state;
        }
    }

    private boolean isInstalled(Context context, String packageName) {
        // Null or empty names count as not installed, without asking the device.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        if (AdStatReporter.getInstance().isInstalled(packageName)) {
            return true;
        }
        try {
            (context != null ? context : this.context).getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The ad apps on the device, as JSON: [{appUrl, packageName}]. */
    public String getInstalledAppInfo(JsapiCallback callback, JSONObject args) {
        return appsIn(true);
    }

    /** The ad apps downloaded and not installed, as JSON: [{appUrl, packageName}]. */
    public String getUninstallAppInfo(JsapiCallback callback, JSONObject args) {
        return appsIn(false);
    }

    private synchronized String appsIn(boolean installed) {
        JSONArray list = new JSONArray();
        for (App app : apps.values()) {
            // isInstalled runs here under this object's lock, once per record.
            boolean onDevice = app.state == STATE_INSTALLED || isInstalled(context, app.packageName);
            // The installed list takes records marked installed or found on the device. The
            // uninstalled list takes only records at STATE_READY_TO_INSTALL whose package is not
            // on the device, so records at STATE_NONE or STATE_DOWNLOADING appear in neither.
            if (installed ? onDevice : !onDevice && app.state == STATE_READY_TO_INSTALL) {
                try {
                    // org.json drops a key whose value is null, so an entry with no package name
                    // has no "packageName" field.
                    list.put(new JSONObject().put("appUrl", app.url).put("packageName", app.packageName));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list.toString();
    }

    public String setMediaInfo(JSONObject mediaInfo) {
        // Always answers "0" and ignores the media info.
        return "0";
    }
}

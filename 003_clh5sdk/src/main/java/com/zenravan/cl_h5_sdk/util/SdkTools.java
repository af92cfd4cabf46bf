/*
 * Static helpers for the SDK: reading the channel number packed into the APK, warning dialogs, a
 * stored device id, app name and version, request signing and two-place rounding. The device id
 * methods and getHttpSign read from the H5GameSdk singleton, so its context and key must be set
 * before they are used.
 */
package com.zenravan.cl_h5_sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenravan.cl_h5_sdk.H5GameSdk;
import com.zenravan.cl_h5_sdk.util.log.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * sdk工具类
 */
public class SdkTools {
    // 分包渠道文件：apk中 META-INF/clgd_<gd>
    private static final String GD_ENTRY = "META-INF/clgd_";

    /**
     * 读取apk中打包的渠道gd，没有时返回0
     */
    public static int getCid(Context context) {
        // Scans the installed APK as a zip for the first entry named META-INF/clgd_ followed by a
        // number; META-INF/clgd_105 gives 105. The result is 0 if no such entry exists, if the
        // first match's suffix is not a number, or if the file cannot be opened.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(GD_ENTRY)) {
                    return Integer.parseInt(name.substring(GD_ENTRY.length()));
                }
            }
        } catch (Exception e) {
            L.e("get gd fail: " + e);
        }
        return 0;
    }

    public static void showWarningDialog(Activity activity, String message) {
        if (isContextExisted(activity)) {
            new AlertDialog.Builder(activity).setTitle("警告").setMessage(message)
                    .setPositiveButton("确定", null).show();
        }
    }

    /**
     * activity未结束、未销毁
     */
    public static boolean isContextExisted(Context context) {
        // null is not an Activity, so a null context falls through here and gives false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static void setMyDeviceId(String deviceId) {
        // commit writes the value synchronously before this method returns.
        SharedPreferenceHelper.getSp(H5GameSdk.getInstance().getContext()).edit()
                .putString("device_id", deviceId).commit();
    }

    public static String getMyDeviceId() {
        return SharedPreferenceHelper.getSp(H5GameSdk.getInstance().getContext()).getString("device_id", "");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 签名：除sign外的字段按key排序，拼成 k=v&...&key=CL_KEY 后取md5
     */
    public static String getHttpSign(Map<String, String> map) {
        // Sorts a copy of the map by key and joins the pairs, skipping sign, then appends key=
        // followed by the SDK key and hashes the text as UTF-8. For example, {time=5, pid=3,
        // sign=x} becomes pid=3&time=5&key= plus the key. The %032x format keeps leading zeros, so
        // the result is always 32 lowercase hex digits.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(H5GameSdk.getInstance().getKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保留两位小数
     */
    public static float get2Float(float value) {
        // Rounds half up to two places: 1.236 times 100 is 123.6, which rounds to 124, giving
        // 1.24.
        return Math.round(value * 100) / 100f;
    }
}

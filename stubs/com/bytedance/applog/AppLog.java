// Stand-in for the ad tracker's AppLog: logs each call.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class AppLog {
    static final String TAG = "AppLog";

    public static void setEnableLog(boolean enable) {
        Log.i(TAG, "setEnableLog " + enable);
    }

    /**
     * Only logs the config; the tracker's own init sets up its SDK.
     */
    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
        Log.i(TAG, "setHeaderInfo " + headerInfo);
    }
}

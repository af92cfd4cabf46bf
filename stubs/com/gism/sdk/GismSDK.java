// Stand-in for the ad tracker's GismSDK: logs each call.
package com.gism.sdk;

import android.util.Log;

public class GismSDK {
    private static final String TAG = "GismSDK";

    /**
     * Each method here only logs; the tracker's SDK records and reports these calls.
     */
    public static void init(GismConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void debug() {
        Log.i(TAG, "debug");
    }

    public static void onLaunchApp() {
        Log.i(TAG, "onLaunchApp");
    }

    public static void onEvent(String event) {
        Log.i(TAG, "onEvent " + event);
    }

    public static void onExitApp() {
        Log.i(TAG, "onExitApp");
    }
}

/*
 * Puts all logging behind one static switch that starts off, so i and e drop every message until
 * setInit(true) is called. The one-argument i and e both use the tag myh5sdk.
 */
package com.zenravan.cl_h5_sdk.util.log;

import android.util.Log;

/**
 * 日志输出，setInit(true) 后才输出
 */
public class L {
    private static final String TAG = "myh5sdk";
    private static boolean isInit = false;

    public static void setInit(boolean init) {
        isInit = init;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isInit) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isInit) {
            Log.e(TAG, msg);
        }
    }
}

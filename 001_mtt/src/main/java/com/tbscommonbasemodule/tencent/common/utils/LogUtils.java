/*
 * Thin wrappers over android.util.Log; e uses the throwable's toString as the message and also
 * logs its stack trace.
 */
package com.tbscommonbasemodule.tencent.common.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }
}

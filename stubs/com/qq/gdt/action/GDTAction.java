// Stand-in for the ad tracker's GDTAction: logs each call.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String secretKey, String channel) {
        Log.i(TAG, "init " + userActionSetId + " channel=" + channel);
    }

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }
}

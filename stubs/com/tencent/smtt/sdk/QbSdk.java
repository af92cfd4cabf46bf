// Stand-in for the web engine's QbSdk (the engine is not rebuilt here): the engine is the system
// android.webkit web view, so it is ready as soon as it is asked.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        Log.i("QbSdk", "initX5Environment: system web view in use");
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}

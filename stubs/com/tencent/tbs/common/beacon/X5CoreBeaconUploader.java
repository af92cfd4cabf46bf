// Stand-in for the engine's statistics uploader: logs each user behaviour key.
package com.tencent.tbs.common.beacon;

import android.content.Context;
import android.util.Log;

public class X5CoreBeaconUploader {
    private static final X5CoreBeaconUploader instance = new X5CoreBeaconUploader();

    public static X5CoreBeaconUploader getInstance(Context context) {
        return instance;
    }

    public void userBehaviorStatistics(String key) {
        Log.i("X5CoreBeaconUploader", "userBehaviorStatistics " + key);
    }
}

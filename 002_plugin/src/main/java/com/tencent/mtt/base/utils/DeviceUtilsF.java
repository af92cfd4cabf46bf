package com.tencent.mtt.base.utils;

import android.content.res.Resources;

public class DeviceUtilsF {

    /** The screen's density, pixels per dp. */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}

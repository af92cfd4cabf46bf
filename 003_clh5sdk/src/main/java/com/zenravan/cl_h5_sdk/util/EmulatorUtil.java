/*
 * Decides from the Build fields whether the app runs in an emulator. It returns true as soon as
 * any one fingerprint, model, hardware, product or brand-and-device test matches. The context
 * argument is not used.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器判断
 */
public class EmulatorUtil {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}

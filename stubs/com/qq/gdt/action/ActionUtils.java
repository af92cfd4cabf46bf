// Stand-in for the ad tracker's ActionUtils: logs the purchase.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    /**
     * Logs four arguments only; the tracker's class reports the purchase.
     */
    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean isSuccess) {
        Log.i(GDTAction.TAG, "onPurchase number=" + contentNumber + " currency=" + currency
                + " value=" + value + " success=" + isSuccess);
    }
}

// Stand-in for the ad tracker's GameReportHelper: logs each event.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "register method=" + method + " success=" + isSuccess);
    }

    /**
     * Logs four arguments and sends nothing; the tracker's helper reports the purchase.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        Log.i(AppLog.TAG, "purchase number=" + contentNumber + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}

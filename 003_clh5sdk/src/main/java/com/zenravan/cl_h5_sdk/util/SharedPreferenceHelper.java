/*
 * Stores the two cached IMEI strings under the keys "imei1" and "imei2" in the private "cl_sp"
 * preferences file. Getters return "" when a key is absent. Savers use commit, which writes
 * synchronously and blocks the calling thread until the write finishes.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp保存
 */
public class SharedPreferenceHelper {

    // sp获取
    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("cl_sp", Context.MODE_PRIVATE);
    }

    public static String getImei1(Context cxt) {
        return getSp(cxt).getString("imei1", "");
    }

    public static void saveImei1(Context cxt, String imei1) {
        getSp(cxt).edit().putString("imei1", imei1).commit();
    }

    //第二个卡槽的IMEI
    public static String getImei2(Context cxt) {
        return getSp(cxt).getString("imei2", "");
    }

    public static void saveImei2(Context cxt, String imei2) {
        getSp(cxt).edit().putString("imei2", imei2).commit();
    }
}

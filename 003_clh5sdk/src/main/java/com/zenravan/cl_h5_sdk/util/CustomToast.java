/*
 * Maps a wanted duration in seconds onto the two toast lengths: more than 2, such as 3, shows
 * long, and anything else shows short.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 按秒数显示的Toast
 */
public class CustomToast {

    public static void showToast(Context context, String message, int seconds) {
        Toast.makeText(context, message, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

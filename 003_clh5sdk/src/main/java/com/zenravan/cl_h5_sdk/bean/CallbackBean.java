/*
 * Pairs a callback type name with an optional Bundle of data; the one-argument constructor leaves
 * bundle null.
 */
package com.zenravan.cl_h5_sdk.bean;

import android.os.Bundle;

public class CallbackBean {
    public String callbackType;
    public Bundle bundle;

    public CallbackBean(String callbackType) {
        this.callbackType = callbackType;
    }

    public CallbackBean(String callbackType, Bundle bundle){
        this.callbackType = callbackType;
        this.bundle = bundle;
    }
}

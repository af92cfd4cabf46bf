/*
 * Keeps no state; the constructor ignores the activity it receives.
 */
package com.zenravan.cl_h5_sdk.web;

import android.app.Activity;

public class JsPayPlugin {

    public JsPayPlugin(Activity activity) {
    }

}

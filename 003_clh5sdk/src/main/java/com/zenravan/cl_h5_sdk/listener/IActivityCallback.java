/*
 * Lifecycle and result hooks that mirror an Activity's own callbacks. Most of them take the
 * Activity as an extra argument, so an implementation can act on it without keeping a reference.
 * The configuration, new-intent and permission-result hooks get no Activity.
 */
package com.zenravan.cl_h5_sdk.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/*
 * This interface provides commonly used activity attribute callbacks
 */
public interface IActivityCallback {

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onDestroy(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity activity);

}

/*
 * Hands every overridden lifecycle, intent, configuration, result, permission and back event to
 * the H5GameSdk singleton, passing the activity where the SDK takes it. Each call comes after
 * super, except on back.
 */
package com.zenravan.cl_h5_sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏启动页，生命周期交给H5GameSdk
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives onCreate, with the saved state and the activity, before init runs; keep
        // this order if the code changes.
        H5GameSdk.getInstance().onCreate(savedInstanceState, this);
        H5GameSdk.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        H5GameSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        H5GameSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        H5GameSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        H5GameSdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        H5GameSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        H5GameSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the intent the activity started
        // with.
        H5GameSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        H5GameSdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5GameSdk.getInstance().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK receives the permission results without the activity.
        H5GameSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity on its own; the SDK decides
        // what happens.
        H5GameSdk.getInstance().onBackPressed(this);
    }
}

/*
 * Lets a caller style the permission request activity while it is being created.
 */
package com.zenravan.cl_h5_sdk.util.permission;

import android.app.Activity;

/**
 * 申请权限界面的样式设置
 */
public interface IThemeCallback {
    void onActivityCreate(Activity activity);
}

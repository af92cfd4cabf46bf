/*
 * Receives the outcome of a PermissionUtils request. The raw system result arrives only when a
 * dialog was shown, followed by either the granted list or the two denied lists.
 */
package com.zenravan.cl_h5_sdk.util.permission;

import java.util.List;

public interface IFullCallback {
    void onGranted(List<String> permissionsGranted);

    void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

/*
 * Builds a permission request with a fluent chain. When anything is still missing, it runs the
 * request through a transparent PermissionActivity. The pending request is held in the static
 * current from request until the system answers, so one request is tracked at a time. Results are
 * checked again against the live permission state, not taken from the grant array.
 */
package com.zenravan.cl_h5_sdk.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限申请：permission(activity, 权限或权限组).callback(..).theme(..).request()
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 1001;
    private static PermissionUtils current;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IFullCallback callback;
    private IThemeCallback themeCallback;

    private PermissionUtils(Activity activity, String... permissionsOrGroups) {
        this.activity = activity;
        // The storage group expands to its read and write permissions. The LinkedHashSet drops
        // duplicates and keeps first-seen order, so (STORAGE, READ_EXTERNAL_STORAGE) becomes
        // [READ, WRITE].
        Set<String> expanded = new LinkedHashSet<>();
        for (String name : permissionsOrGroups) {
            if (Manifest.permission_group.STORAGE.equals(name)) {
                expanded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                expanded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                expanded.add(name);
            }
        }
        permissions.addAll(expanded);
    }

    public static PermissionUtils permission(Activity activity, String... permissionsOrGroups) {
        return new PermissionUtils(activity, permissionsOrGroups);
    }

    public PermissionUtils callback(IFullCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils theme(IThemeCallback themeCallback) {
        this.themeCallback = themeCallback;
        return this;
    }

    public void request() {
        // If nothing is missing, onGranted runs at once on this thread and no activity starts.
        // Either way, callback must be set before request is called.
        if (deniedOf(activity, permissions).isEmpty()) {
            callback.onGranted(permissions);
            return;
        }
        current = this;
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }

    private static List<String> deniedOf(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void onResult(Activity requester, int requestCode, String[] names, int[] grantResults) {
        callback.onRequestPermissionsResult(requestCode, names, grantResults);
        // The permission state is read again here rather than from grantResults. A permission
        // granted in the dialog and one granted elsewhere in the meantime both count.
        List<String> denied = deniedOf(requester, permissions);
        if (denied.isEmpty()) {
            callback.onGranted(permissions);
            return;
        }
        List<String> deniedForever = new ArrayList<>();
        for (String permission : denied) {
            // A denied permission with no rationale to show counts as denied forever. The second
            // list passed to onDenied holds every denied permission, the forever ones included.
            if (!requester.shouldShowRequestPermissionRationale(permission)) {
                deniedForever.add(permission);
            }
        }
        callback.onDenied(deniedForever, denied);
    }

    /**
     * 透明界面，向系统申请权限并转交结果
     */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // This runs before super.onCreate, so the theme callback acts on the activity before
            // the activity's own creation code.
            if (current != null && current.themeCallback != null) {
                current.themeCallback.onActivityCreate(this);
            }
            super.onCreate(savedInstanceState);
            // When there is no pending request, for example when the system recreates this
            // activity by itself, the activity closes at once.
            if (current == null) {
                finish();
                return;
            }
            List<String> denied = deniedOf(this, current.permissions);
            // Only the still-missing permissions are requested, so the result arrays cover that
            // subset, not the whole list.
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // current is cleared before the callback runs, so a new request started from inside
            // the callback is not wiped out afterwards.
            PermissionUtils request = current;
            current = null;
            finish();
            if (request != null) {
                request.onResult(this, requestCode, permissions, grantResults);
            }
        }
    }
}

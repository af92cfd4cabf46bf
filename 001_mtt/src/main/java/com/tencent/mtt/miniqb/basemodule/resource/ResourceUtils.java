/*
 * Looks up string resources by name in the running application's package, so callers need no
 * generated ids.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;

/**
 * 按名称读取应用的字符串资源
 */
public class ResourceUtils {

    public static String getString(String name) {
        Context app = application();
        return app.getString(id(app, name));
    }

    public static String formatString(String name, Object... args) {
        Context app = application();
        return app.getString(id(app, name), args);
    }

    private static int id(Context app, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return app.getResources().getIdentifier(name, "string", app.getPackageName());
    }

    /** The running application, as the framework's ActivityThread holds it. */
    public static Context application() {
        try {
            // Any reflection failure is rethrown as IllegalStateException, with the cause kept.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

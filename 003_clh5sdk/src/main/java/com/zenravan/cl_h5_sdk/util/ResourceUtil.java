/*
 * Resolves Android resource ids by name at run time. Each typed getter delegates to getResId. It
 * first asks the host app's Resources for the name under the app's package and, when that gives 0,
 * reads the same-named static field of the matching com.bg.bg_sdk R inner class by reflection. The
 * styleable helpers use the same two-step order against R$styleable classes. A name found in
 * neither place yields 0, or null for arrays, without throwing.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceUtil {
    private static final String RES_ID = "id";
    private static final String RES_STRING = "string";
    private static final String RES_DRAWABLE = "drawable";
    private static final String RES_LAYOUT = "layout";
    private static final String RES_STYLE = "style";
    private static final String RES_COLOR = "color";
    private static final String RES_DIMEN = "dimen";
    private static final String RES_ANIM = "anim";
    private static final String RES_MENU = "menu";
    private static final String RES_RAW = "raw";
    /**
     * Fallback package whose generated R classes are searched when the host app lacks the
     * resource.
     */
    private static final String SDK_PACKAGE_NAME = "com.bg.bg_sdk";
    private static final String TAG = "ResourceUtil";

    public static int getId(Context context, String name) {
        return getResId(context, name, RES_ID);
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, RES_STRING);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, RES_DRAWABLE);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, RES_LAYOUT);
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, RES_STYLE);
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, RES_COLOR);
    }

    public static int getDimenId(Context context, String name) {
        return getResId(context, name, RES_DIMEN);
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, RES_ANIM);
    }

    public static int getMenuId(Context context, String name) {
        return getResId(context, name, RES_MENU);
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, name, RES_RAW);
    }

    private static int getResId(Context context, String name, String defType) {
        int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
        // getIdentifier returns 0 for unknown names, and 0 triggers the reflective fallback. For
        // example, getLayoutId(ctx, "cl_login_toast") tries the app's layouts first, then the
        // cl_login_toast field of com.bg.bg_sdk.R$layout.
        return id == 0 ? getResId(defType, name) : id;
    }

    private static int getResId(String defType, String name) {
        // Inner classes are named with "$" for Class.forName, e.g. "com.bg.bg_sdk.R$drawable".
        String className = SDK_PACKAGE_NAME + ".R$" + defType ;

        int result = 0;
        try {
            Class cls = Class.forName(className);
            Field field = cls.getField(name);
            // R fields are static, so the cls argument to getInt is ignored. A missing class or
            // field logs an error and leaves 0.
            result = field.getInt(cls);
        } catch (Exception e) {
            Log.e("Error", "缺少" + name + "文件!");
        }

        return result;
    }


    public static final int[] getStyleableIntArray(Context context, String name) {
        Log.i(TAG, "styleableName:" + name);
        int[] array = null;
        if (context == null) {
            return null;
        } else {
            try {
                // Any Throwable here, including a missing class, missing field or wrong field
                // type, falls through to the same lookup in the SDK package.
                String rClass =  context.getPackageName() + ".R";
                Class cls = Class.forName(rClass+"$styleable");
                Field field = cls.getDeclaredField(name);
                array = (int[]) field.get(null);
            } catch (Throwable e) {
                try {
                    Class cls = Class.forName(SDK_PACKAGE_NAME + ".R$styleable");
                    Field field = cls.getDeclaredField(name);
                    array = (int[]) field.get(null);
                } catch (Throwable e1) {
                }
            }

            return array;
        }

    }


    public static int getStyleableIntArrayIndex(Context context, String name) {
        int index = 0;
        if (context == null) {
            return 0;
        } else {
            try {
                String rClass =  context.getPackageName() + ".R";
                Class cls = Class.forName(rClass+"$styleable");
                Field field = cls.getDeclaredField(name);
                // Unboxes an int index constant. If the field is missing in both places, 0 is
                // returned, which is also a valid index, so a failed lookup looks like index 0.
                index = (Integer) field.get(null);
            } catch (Throwable e) {
                try {
                    Class cls = Class.forName( SDK_PACKAGE_NAME+".R$styleable");
                    Field field = cls.getDeclaredField(name);
                    index = (Integer) field.get(null);
                } catch (Throwable e1) {
                }
            }

            return index;
        }
    }


}

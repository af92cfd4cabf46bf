// Stand-in for the engine's TBSIntentUtils: opens a URL in the QQ browser app when one is installed.
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

public class TBSIntentUtils {
    public static final String QB_PACKAGE = "com.tencent.mtt";

    public static boolean openUrlInQQBrowserWithReport(Context context, String url, String from, String callerPackage,
                                                       String referer, Point down, Point up) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(QB_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", from).putExtra("caller", callerPackage);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        context.startActivity(intent);
        Log.i("TBSIntentUtils", "opened in QB from " + from + ": " + url);
        return true;
    }
}

// Stand-in for the engine's JsapiCallback: the page that called a JS API, and the way back to it.
package com.tencent.tbs.common.jsapi;

import android.content.Context;

public interface JsapiCallback {
    String getCallbackId();

    Context getContext();

    /** The engine's JS helper of the calling page. */
    Object getJsHelper();

    /** The calling page's URL. */
    String getUrl();

    /** Answers the page's call with this result. */
    void onResult(String callbackId, String result);
}

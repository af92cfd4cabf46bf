/*
 * Server base addresses and the SDK version. HOST_CLH5 is fixed once, when this class loads: it
 * takes CL_HOST_URL from H5GameSdk's params if present, else a default, so params set later are
 * ignored.
 */
package com.zenravan.cl_h5_sdk.http;

import com.zenravan.cl_h5_sdk.H5GameSdk;

public class HttpConstants {

    public static final String HOST_UP_LOG = "https://flogs.stats-host.example/";
    public static final String HOST_TT_LOG = "https://click.sdk-host.example/";
    public static final String SDK_VERSION = "1.3.2";


    public static final String HOST_CLH5= H5GameSdk.getInstance().getSDKParams().contains("CL_HOST_URL")
            ? H5GameSdk.getInstance().getSDKParams().getString("CL_HOST_URL")
            : "https://api.sdk-host.example/";


}

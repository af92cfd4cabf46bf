/*
 * Starts two ad-attribution SDKs from SDKParams values. Each method reads a toggle and three
 * strings, leaving any absent key as empty text, and calls the SDK's init only when the toggle
 * text is exactly "1". initGdt reads params without a null check, while initAli treats null params
 * as toggled off.
 */
package com.zenravan.cl_h5_sdk.advert;

import android.app.Application;

import com.zenravan.cl_h5_sdk.SDKParams;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismSDK;
import com.qq.gdt.action.GDTAction;

public class AdInit {
    public static void initGdt(SDKParams params, Application application){
        // 广点通点位初始化
        boolean gdt_toggle = false;
        String gdt_uasetid = "";
        String gdt_secretkey = "";
        String gdt_channel = "";
        // Only the exact text "1" turns it on; "true", "01" or a missing key leave GDTAction
        // uninitialised.
        if (params.contains("GDT_TOGGLE")) gdt_toggle = "1".equals(params.getString("GDT_TOGGLE"));
        if (params.contains("GDT_UASETID")) gdt_uasetid = params.getString("GDT_UASETID");
        if (params.contains("GDT_SECRETKEY")) gdt_secretkey = params.getString("GDT_SECRETKEY");
        if (params.contains("GDT_CHANNEL")) gdt_channel = params.getString("GDT_CHANNEL");
        if (gdt_toggle) {
            GDTAction.init(
                    application,//应用上下文
                    gdt_uasetid,//分配的uaSetId
                    gdt_secretkey,//分配的secretKey
                    gdt_channel//渠道
            );
        }
    }

    public static void initAli(SDKParams params, Application application){
        boolean ali_toggle = false;
        String ali_appid = "";
        String ali_appname = "";
        String ali_channel = "";
        // Unlike initGdt, a null params skips every lookup, so the toggle stays false and GismSDK
        // is not started.
        if (params != null) {
            if (params.contains("ALI_TOGGLE")) ali_toggle = "1".equals(params.getString("ALI_TOGGLE"));
            if (params.contains("ALI_APPID")) ali_appid = params.getString("ALI_APPID");
            if (params.contains("ALI_APPNAME")) ali_appname = params.getString("ALI_APPNAME");
            if (params.contains("ALI_CHANNEL")) ali_channel = params.getString("ALI_CHANNEL");
        }
        if (ali_toggle) {
            // The builder takes the application context; absent keys reach it as empty strings,
            // while a key stored with null passes null.
            GismConfig config = GismConfig.newBuilder(application)
                    .appID(ali_appid)
                    .appName(ali_appname)
                    .appChannel(ali_channel)
                    .build();
            // 阿里点位sdk初始化
            GismSDK.init(config);
        }
    }
}

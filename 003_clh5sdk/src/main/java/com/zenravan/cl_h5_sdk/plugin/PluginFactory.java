/*
 * Reads two properties files from the app's assets and the application's manifest meta-data.
 * loadPluginInfo turns the plugin file into a map from integer plugin type to class name, which
 * CLMainUser reads. getSDKParams copies the developer file into a new SDKParams on each call. A
 * missing or unreadable file is logged and treated as empty.
 */
package com.zenravan.cl_h5_sdk.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenravan.cl_h5_sdk.SDKParams;
import com.zenravan.cl_h5_sdk.util.log.L;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取assets中的插件配置(cl_plugin_config.properties: 插件类型=类名)
 * 与开发者参数(cl_developer_config.properties)
 */
public class PluginFactory {
    private static final String PLUGIN_CONFIG = "cl_plugin_config.properties";
    private static final String DEVELOPER_CONFIG = "cl_developer_config.properties";
    private static PluginFactory instance;
    /**
     * Filled only by loadPluginInfo. getSupportedPlugins returns this same map rather than a copy,
     * so callers see later reloads and can change it directly.
     */
    private final Map<Integer, String> supportedPlugins = new HashMap<>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context context) {
        // Clearing first means a reload drops types that are no longer in the file. A key that is
        // not an integer makes parseInt throw out of this method, leaving the map partly filled.
        supportedPlugins.clear();
        for (Map.Entry<Object, Object> entry : readAssets(context, PLUGIN_CONFIG).entrySet()) {
            supportedPlugins.put(Integer.parseInt(entry.getKey().toString()), entry.getValue().toString());
        }
    }

    public Map<Integer, String> getSupportedPlugins() {
        return supportedPlugins;
    }

    public SDKParams getSDKParams(Context context) {
        SDKParams params = new SDKParams();
        for (Map.Entry<Object, Object> entry : readAssets(context, DEVELOPER_CONFIG).entrySet()) {
            params.put(entry.getKey().toString(), entry.getValue().toString());
        }
        return params;
    }

    /**
     * application的meta-data，没有时为空Bundle
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. Returning an empty Bundle in that
            // case lets callers read keys without a null check.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e("meta-data: " + e);
        }
        return new Bundle();
    }

    private Properties readAssets(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            // The file is read as UTF-8 through a Reader, so non-ASCII values load as written.
            // Properties.load on a raw InputStream would read them as Latin-1.
            properties.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            L.e("read " + fileName + " fail: " + e);
        }
        return properties;
    }
}

/*
 * Holds one host-supplied TitleBar in a plain static field with no locking. Setting it replaces
 * the old one, and getTitleBar returns null until something is set.
 */
package com.tencent.tbs.ad.plugin.util;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * 浏览器(QB模式)的标题栏，由宿主设置；顶部广告放在其下
 */
public class AdTitleBarManager {

    public interface TitleBar {
        int getTitleHeight(IX5WebViewBase webView);
    }

    private static TitleBar titleBar;

    public static TitleBar getTitleBar() {
        return titleBar;
    }

    public static void setTitleBar(TitleBar bar) {
        titleBar = bar;
    }
}

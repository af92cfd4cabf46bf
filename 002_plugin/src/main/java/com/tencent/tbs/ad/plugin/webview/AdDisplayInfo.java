/*
 * Holds the placement values for one ad. The top, scale and package name are fixed at
 * construction. The ad page's height can be changed later, and AdWebView sets it when the page
 * reports it.
 */
package com.tencent.tbs.ad.plugin.webview;

/**
 * 广告在页面中的展示参数：顶部位置(页面坐标)、页面缩放、广告页报告的高度、小程序包名
 */
public class AdDisplayInfo {
    private final int adTop;
    private final float scale;
    private final String miniProgramPkgName;
    /**
     * This stays 0 until the ad page calls setWvHeight through AdWebView.
     */
    private int adWebViewHeight;

    public AdDisplayInfo(int adTop, float scale, String miniProgramPkgName) {
        this.adTop = adTop;
        this.scale = scale;
        this.miniProgramPkgName = miniProgramPkgName;
    }

    public int getAdTop() {
        return adTop;
    }

    public float getScale() {
        return scale;
    }

    public String getMiniProgramPkgName() {
        return miniProgramPkgName;
    }

    public int getAdWebViewHeight() {
        return adWebViewHeight;
    }

    public void setAdWebViewHeight(int height) {
        adWebViewHeight = height;
    }
}

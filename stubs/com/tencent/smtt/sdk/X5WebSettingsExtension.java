// Stand-in for the web engine's settings extension: it keeps the spliced native ad's height, the
// page's extra over-scroll below its content.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

public class X5WebSettingsExtension implements IX5WebSettingsExtension {
    private int splicedNativeAdHeight;

    void setSplicedNativeAdHeight(int height) {
        splicedNativeAdHeight = height;
    }

    public int getSplicedNativeAdHeight() {
        return splicedNativeAdHeight;
    }
}

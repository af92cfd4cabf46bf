// Stand-in for the engine's URLUtil: does a URL's host fall in one of the engine's domain lists.
package com.tencent.tbs.common.utils;

import android.net.Uri;

import com.tencent.tbs.common.config.DefaultConfigurationManager;

import java.util.List;

public class URLUtil {

    /** A host matches a domain when it is that domain or below it; with no such list, the default. */
    public static boolean isUrlMatchDomainList(String url, int listId, boolean defaultValue) {
        List<String> domains = DefaultConfigurationManager.getInstance().getDomainList(listId);
        if (domains == null) {
            return defaultValue;
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}

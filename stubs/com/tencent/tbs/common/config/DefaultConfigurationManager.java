// Stand-in for the engine's configuration: whether it runs inside the QQ browser (QB mode), its
// domain lists by id, and where its ad service is. A run sets the mode and the lists.
package com.tencent.tbs.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultConfigurationManager {
    private static final DefaultConfigurationManager instance = new DefaultConfigurationManager();
    private final Map<Integer, List<String>> domainLists = new HashMap<>();
    private volatile boolean qbMode = false;
    private final String adServiceUrl = "http://127.0.0.1:18100/";

    public static DefaultConfigurationManager getInstance() {
        return instance;
    }

    public boolean isQbMode() {
        return qbMode;
    }

    public void setQbMode(boolean qbMode) {
        this.qbMode = qbMode;
    }

    public synchronized List<String> getDomainList(int id) {
        return domainLists.containsKey(id) ? new ArrayList<>(domainLists.get(id)) : null;
    }

    public synchronized void setDomainList(int id, List<String> domains) {
        domainLists.put(id, new ArrayList<>(domains));
    }

    public String getAdServiceUrl() {
        return adServiceUrl;
    }
}

package com.galtelin.sokoban;

import android.content.Context;

import java.util.List;

/**
 * Holds the ad servers the SDK was given.
 */
public class AdServiceManager {
    private final Context context;
    private String[] servers;

    public AdServiceManager(Context context) {
        this.context = context;
    }

    public void setServers(String[] servers) {
        this.servers = servers;
    }

    String[] getServers() {
        return servers;
    }

    public boolean isReady() {
        return servers != null && servers.length > 0;
    }

    /**
     * The ad networks whose SDKs are present.
     */
    public List<String> getEnabledServices() {
        return RecentFileList.getFileList(context);
    }
}

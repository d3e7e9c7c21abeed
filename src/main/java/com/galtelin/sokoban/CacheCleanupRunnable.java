/*
 * Runnable that, when run, passes the ApiClient it was given at construction to
 * ApiClient.cleanUpCache.
 */
package com.galtelin.sokoban;

final class CacheCleanupRunnable implements Runnable {
    private ApiClient host;

    CacheCleanupRunnable(ApiClient apiClient) {
        this.host = apiClient;
    }

    @Override
    public final void run() {
        ApiClient.cleanUpCache(host);
    }
}

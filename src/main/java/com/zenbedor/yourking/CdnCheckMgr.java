/*
 * Singleton built eagerly whose reseturlcdn returns the very string it receives, so a null URL
 * comes back as null.
 */
package com.zenbedor.yourking;

/**
 * Rewrites a parsed picture or media URL to the CDN to use. No CDN list or config key exists, so
 * every URL is returned unchanged.
 */
public class CdnCheckMgr {
    private static final CdnCheckMgr instance = new CdnCheckMgr();

    public static CdnCheckMgr getInstance() {
        return instance;
    }

    public String reseturlcdn(String url) {
        return url;
    }
}

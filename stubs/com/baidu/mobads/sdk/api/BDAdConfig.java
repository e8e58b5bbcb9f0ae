// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    /**
     * Does nothing, unlike the real SDK setup.
     */
    public void init() {
    }

    public static class Builder {
        public Builder setAppsid(String appsid) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig();
        }
    }
}

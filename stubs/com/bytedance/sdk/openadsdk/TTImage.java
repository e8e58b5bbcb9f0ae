// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

/** The placeholder ads carry no images, so nothing makes one. */
public interface TTImage {
    String getImageUrl();
}

// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType { PRELOAD }

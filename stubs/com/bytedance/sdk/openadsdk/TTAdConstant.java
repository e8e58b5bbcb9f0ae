// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public enum RitScenes { GAME_GIFT_BONUS }
}

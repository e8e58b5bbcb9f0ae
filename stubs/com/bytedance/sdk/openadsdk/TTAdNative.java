// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/** Every load succeeds with placeholder ads, delivered on the main looper (or finds none: Placeholder.noAd). */
public class TTAdNative {
    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Always exactly slot.adCount ads (none for 0 or less); the real SDK may return fewer.
     */
    private static <T> List<T> ads(AdSlot slot, Supplier<T> make) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) {
            ads.add(make.get());
        }
        return ads;
    }

    /** Posts the load's answer: the ad, or the listener's onError when there is no ad. */
    private static void answer(Runnable ad, BiConsumer<Integer, String> onError) {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                onError.accept(Placeholder.NO_AD_CODE, Placeholder.NO_AD);
            } else {
                ad.run();
            }
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(() -> listener.onFeedAdLoad(ads(slot, () -> new TTFeedAd(context))), listener::onError);
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        answer(() -> listener.onDrawFeedAdLoad(ads(slot, () -> new TTDrawFeedAd(context))), listener::onError);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(() -> listener.onNativeExpressAdLoad(ads(slot, () -> new TTNativeExpressAd(context, slot))),
                listener::onError);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    /** The timeout does not matter: the placeholder is there at once. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        answer(() -> listener.onSplashAdLoad(new TTSplashAd(context)), listener::onError);
    }

    /**
     * Only onRewardVideoAdLoad is called; the real SDK also calls onRewardVideoCached once the
     * video is downloaded, so code that waits for that call never shows the ad here.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd()), listener::onError);
    }

    /**
     * Likewise onFullScreenVideoCached is never called here, unlike the real SDK.
     */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()), listener::onError);
    }
}

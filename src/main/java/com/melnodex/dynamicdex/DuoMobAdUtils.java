/*
 * Wraps two ad SDKs behind the app's own ad interfaces, so callers never handle SDK types. Callers
 * reach the factories through the Ins singleton's BaiduIns and GdtIns fields; each factory builds
 * the SDK object at once and returns a private adapter around it. Requests go from the adapter to
 * the SDK, and results come back through an anonymous SDK listener that wraps each SDK ad in an
 * adapter of its own before calling the app's listener. The adapters keep no state beyond the SDK
 * object and the listener they were built with.
 */
package com.melnodex.dynamicdex;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.IInterstitialAd;
import com.melnodex.mobads.baidu.IInterstitialAdListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the Baidu and GDT ad SDKs (stand-ins in this build) to the app's interfaces in
 * com.melnodex.mobads: each factory makes the SDK object and wraps it, and the SDK's callbacks are
 * passed on to the app's listener unchanged, on the thread the SDK calls them.
 */
public final class DuoMobAdUtils {

    /**
     * The one shared instance; the private constructor keeps any other from being made, so
     * BaiduIns and GdtIns are reached only through it.
     */
    public static final DuoMobAdUtils Ins = new DuoMobAdUtils();

    /**
     * Baidu's private constructor is still reachable here, because a nested class shares private
     * access with its enclosing class.
     */
    public final Baidu BaiduIns = new Baidu();

    /**
     * The GDT factories, made once along with Ins.
     */
    public final Gdt GdtIns = new Gdt();

    private DuoMobAdUtils() {
    }

    /**
     * Baidu ads. The Baidu SDK takes the app id once, from BDAdConfig at start-up, so the appId
     * arguments here are not passed on.
     */
    public static final class Baidu {

        private Baidu() {
        }

        /**
         * Only builds the SDK interstitial for adId and wraps it; nothing loads until the caller
         * uses setListener and loadAd on the result.
         */
        public IInterstitialAd getInterstitialAdIns(Activity activity, String appId, String adId) {
            return new BaiduInterstitialAd(new InterstitialAd(activity, adId));
        }

        /**
         * The listener is bound to the returned object for its whole life, so every makeRequest on
         * it reports to this same listener.
         */
        public IBaiduNative getNativeAdIns(Context context, String appId, String adId,
                IBaiduNativeNetworkListener listener) {
            return new BaiduNative(new BaiduNativeManager(context, adId), listener);
        }
    }

    /**
     * GDT ads, through the SDK's unified native ads.
     */
    public static final class Gdt {

        private Gdt() {
        }

        /**
         * Builds the SDK ad object at once, together with its load listener, and returns a thin
         * handle. listener must not be null, because onADLoaded calls it without a check. Of the
         * app listener's methods, only onADLoaded is ever called from this adapter.
         */
        public IGdtNativeAd getNativeAd(Activity activity, String appId, String adId,
                final IGdtNativeAdListener listener) {
            final NativeUnifiedAD ad = new NativeUnifiedAD(activity, appId, adId,
                    new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> ads) {
                            // A null list from the SDK becomes an empty list, so the app never
                            // gets null. Items are wrapped in order, so the i-th result wraps the
                            // i-th SDK ad; for example, three SDK ads give a list of three
                            // GdtNativeAdData.
                            List<IGdtNativeAdDataRef> result = new ArrayList<IGdtNativeAdDataRef>();
                            if (ads != null) {
                                for (NativeUnifiedADData data : ads) {
                                    result.add(new GdtNativeAdData(data));
                                }
                            }
                            listener.onADLoaded(result);
                        }
                    });
            // The handle captures the final ad, so repeated loadAD calls reuse the same SDK object
            // and deliver to the same listener.
            return new IGdtNativeAd() {
                @Override
                public void loadAD(int count) {
                    // count passes through unchanged; the shown code does not check its range.
                    ad.loadData(count);
                }
            };
        }
    }

    /**
     * Holds one SDK interstitial, which the factory creates, and forwards to it.
     */
    private static final class BaiduInterstitialAd implements IInterstitialAd {
        private final InterstitialAd mAd;

        BaiduInterstitialAd(InterstitialAd ad) {
            mAd = ad;
        }

        @Override
        public void setListener(final IInterstitialAdListener listener) {
            // The bridge maps each SDK callback to the method of the same name, passing on the
            // failure reason unchanged.
            mAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReady() {
                    listener.onAdReady();
                }

                @Override
                public void onAdPresent() {
                    listener.onAdPresent();
                }

                @Override
                public void onAdClick(InterstitialAd ad) {
                    // The app's listener gets this adapter instead of the SDK's InterstitialAd, so
                    // it can compare the argument with the IInterstitialAd the factory gave it.
                    listener.onAdClick(BaiduInterstitialAd.this);
                }

                @Override
                public void onAdDismissed() {
                    listener.onAdDismissed();
                }

                @Override
                public void onAdFailed(String reason) {
                    listener.onAdFailed(reason);
                }
            });
        }

        @Override
        public void loadAd() {
            // Results reach the app only through the bridge that setListener installs on the SDK
            // object.
            mAd.loadAd();
        }
    }

    /**
     * Starts one SDK feed load per makeRequest and turns its callbacks into calls on the listener
     * fixed at construction.
     */
    private static final class BaiduNative implements IBaiduNative {
        /** The SDK's failure codes are not passed on; the app only notes the failure. */
        private static final INativeErrorCode FAILED = new INativeErrorCode() {
        };

        private final BaiduNativeManager mManager;
        private final IBaiduNativeNetworkListener mListener;

        BaiduNative(BaiduNativeManager manager, IBaiduNativeNetworkListener listener) {
            mManager = manager;
            mListener = listener;
        }

        @Override
        public void makeRequest() {
            // A new default RequestParameters is built for every request, so no request options
            // carry over from one call to the next.
            mManager.loadFeedAd(new RequestParameters.Builder().build(),
                    new BaiduNativeManager.FeedAdListener() {
                        @Override
                        public void onNativeLoad(List<NativeResponse> ads) {
                            // A null list becomes an empty list, and each NativeResponse is
                            // wrapped in order; for example, two SDK ads give two
                            // BaiduNativeResponse objects.
                            List<INativeResponse> result = new ArrayList<INativeResponse>();
                            if (ads != null) {
                                for (NativeResponse response : ads) {
                                    result.add(new BaiduNativeResponse(response));
                                }
                            }
                            mListener.onNativeLoad(result);
                        }

                        @Override
                        public void onNoAd(int errorCode, String message) {
                            // No ad and a failed load reach the app in the same way, so its
                            // listener cannot tell them apart.
                            mListener.onNativeFail(FAILED);
                        }

                        @Override
                        public void onNativeFail(int errorCode, String message) {
                            mListener.onNativeFail(FAILED);
                        }

                        // Landing-page and video-download events have no counterpart in
                        // IBaiduNativeNetworkListener, so they are dropped.
                        @Override
                        public void onLpClosed() {
                        }

                        @Override
                        public void onVideoDownloadSuccess() {
                        }

                        @Override
                        public void onVideoDownloadFailed() {
                        }
                    });
        }
    }

    /**
     * A read-only view of one SDK feed ad; every getter and report call goes straight to the
     * wrapped NativeResponse.
     */
    private static final class BaiduNativeResponse implements INativeResponse {
        private final NativeResponse mResponse;

        BaiduNativeResponse(NativeResponse response) {
            mResponse = response;
        }

        @Override
        public String getTitle() {
            return mResponse.getTitle();
        }

        @Override
        public String getDesc() {
            return mResponse.getDesc();
        }

        @Override
        public String getImageUrl() {
            return mResponse.getImageUrl();
        }

        @Override
        public String getIconUrl() {
            return mResponse.getIconUrl();
        }

        /**
         * This SDK's NativeResponse does not tell app-download ads apart; its placeholder opens
         * nothing.
         */
        @Override
        public boolean isDownloadApp() {
            return false;
        }

        @Override
        public boolean isAdAvailable(Context context) {
            // The app supplies the Context, and the SDK gives the answer.
            return mResponse.isAdAvailable(context);
        }

        @Override
        public void recordImpression(View view) {
            // The SDK is told only when the app calls this itself for the view that shows the ad.
            mResponse.recordImpression(view);
        }

        @Override
        public void handleClick(View view) {
            mResponse.handleClick(view);
        }
    }

    /**
     * Unified native ads count exposures and clicks themselves once bound to their container
     * (as GDTFeedAD does), so onExposured and onClicked pass nothing on.
     */
    private static final class GdtNativeAdData implements IGdtNativeAdDataRef {
        /**
         * The SDK ad this wrapper reads from; it is set once and never replaced.
         */
        private final NativeUnifiedADData mData;

        GdtNativeAdData(NativeUnifiedADData data) {
            mData = data;
        }

        @Override
        public String getTitle() {
            return mData.getTitle();
        }

        @Override
        public String getDesc() {
            return mData.getDesc();
        }

        @Override
        public String getImgUrl() {
            return mData.getImgUrl();
        }

        @Override
        public String getIconUrl() {
            return mData.getIconUrl();
        }

        @Override
        public boolean isAPP() {
            // The SDK flag is passed on under the app's name isAPP, with its value unchanged.
            return mData.isAppAd();
        }

        @Override
        public void onExposured(View view) {
        }

        @Override
        public void onClicked(View view) {
        }
    }
}

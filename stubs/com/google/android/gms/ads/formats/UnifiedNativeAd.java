// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server, so only a
// test makes one of these and gives it through AdLoader.giveAdForTest.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd extends NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract void destroy();

    /** Null when the ad has none. */
    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    /** Null when the ad has none. */
    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    /** Null when the ad has none. */
    public abstract String getPrice();

    /** Null when the ad has none. */
    public abstract Double getStarRating();

    /** Null when the ad has none. */
    public abstract String getStore();

    public abstract VideoController getVideoController();
}

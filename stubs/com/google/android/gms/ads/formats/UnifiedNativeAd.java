// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server, so only a
// test makes one of these and gives it through AdLoader.giveAdForTest.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd extends NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** Destroys the ad. */
    public abstract void a();

    /** Advertiser, or null. */
    public abstract String b();

    /** Body. */
    public abstract String c();

    /** Call to action. */
    public abstract String d();

    /** Headline. */
    public abstract String e();

    /** Icon, or null. */
    public abstract NativeAd.Image f();

    /** Images. */
    public abstract List<NativeAd.Image> g();

    /** Price, or null. */
    public abstract String h();

    /** Star rating, or null. */
    public abstract Double i();

    /** Store, or null. */
    public abstract String j();

    /** The ad's video controller. */
    public abstract VideoController k();
}

// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server, so a
// load fails with no fill unless a test gives ads with giveAdsForTest.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static int adsLeft;
    private static int shown;

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Lets the next count loads succeed; only tests call it. */
    public static void giveAdsForTest(int count) {
        adsLeft = count;
    }

    /** How many interstitials have been shown, for tests. */
    public static int shownCount() {
        return shown;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = adsLeft > 0;
        if (loaded) {
            adsLeft--;
        } else if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** There is no ad screen here: the ad counts as shown and closed at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown++;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}

// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The code the stand-in reports: no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

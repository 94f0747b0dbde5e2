// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server.
package com.google.android.gms.ads;

import android.content.Context;

/** The SDK's initialiser; it only keeps the app id. */
public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    /** The app id of the last initialisation, for tests. */
    public static String initializedWith() {
        return applicationId;
    }
}

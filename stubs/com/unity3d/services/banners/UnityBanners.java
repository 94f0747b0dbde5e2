// Stand-in for the Unity Ads SDK (not served by any registry here): no ad server, so a banner loads
// only for a placement that a test made ready (UnityAds.makeReadyForTest).
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public class UnityBanners {
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        if (listener == null) {
            return;
        }
        if (UnityAds.isReady(placementId)) {
            TextView banner = new TextView(activity);
            banner.setText("Unity banner");
            listener.onUnityBannerLoaded(placementId, banner);
        } else {
            listener.onUnityBannerError("Placement " + placementId + " is not ready");
        }
    }
}

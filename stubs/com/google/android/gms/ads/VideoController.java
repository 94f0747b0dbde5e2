// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server.
package com.google.android.gms.ads;

public class VideoController {
    /** A stand-in ad has no video, so the callbacks are never called. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Whether the ad has video content: a stand-in ad has none. */
    public boolean a() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Video ended. */
        public void a() {
        }
    }
}

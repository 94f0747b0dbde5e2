// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad server.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code the stand-in reports: no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

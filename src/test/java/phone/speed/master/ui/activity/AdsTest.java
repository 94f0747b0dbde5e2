/*
 * Tests the main screen's ads: an interstitial shown after a countdown dialog and loaded again
 * once closed, a native app install ad bound into its card and destroyed when the app is rated or
 * the activity ends, video versus image media, and a Unity banner when no native ad is given. Ads
 * are handed out through static test hooks on InterstitialAd and AdLoader, which the After method
 * resets, and time moves only through the main looper.
 */
package phone.speed.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import phone.speed.master.R;
import phone.speed.master.prefs.RatingPrefs;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An ad that the test gives the stand-in: an app install ad without icon and advertiser. */
    static class TestAd extends UnifiedNativeAd {
        /**
         * Decides what the video controller reports, which picks between the media view and the
         * image view.
         */
        final boolean video;
        /**
         * Counts destroy calls so tests can check the ad is released once per trigger.
         */
        int destroyed;

        TestAd(boolean video) {
            this.video = video;
        }

        public void destroy() { destroyed++; }
        /**
         * A null advertiser and icon make the bound view hide those parts: advertiser INVISIBLE,
         * icon GONE.
         */
        public String getAdvertiser() { return null; }
        public String getBody() { return "Browse twice as fast"; }
        public String getCallToAction() { return "Install"; }
        public String getHeadline() { return "Fast Browser"; }
        public NativeAd.Image getIcon() { return null; }
        public String getPrice() { return "Free"; }
        public Double getStarRating() { return 4.5; }
        public String getStore() { return "Play Store"; }

        public List<NativeAd.Image> getImages() {
            // One image backed by a ColorDrawable, enough to fill the image view when there is no
            // video.
            return List.of(new NativeAd.Image() {
                public Drawable getDrawable() { return new ColorDrawable(0xFF1976D2); }
            });
        }

        public VideoController getVideoController() {
            return new VideoController() {
                public boolean hasVideoContent() { return video; }
            };
        }
    }

    @After
    public void noAdsLeft() {
        // Both hooks are static, so resetting them keeps ads from one test out of the next.
        InterstitialAd.giveAdsForTest(0);
        AdLoader.giveAdForTest(null);
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void loadedInterstitialCountsDownThenShowsAndLoadsAgain() {
        // Two interstitials are available: one for the first showing and one for the reload after
        // it closes.
        InterstitialAd.giveAdsForTest(2);
        int shown = InterstitialAd.shownCount();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog countdown = ShadowDialog.getLatestDialog();
        TextView time = countdown.findViewById(R.id.tv_ad_loading_time);
        // The countdown cannot be cancelled, and its text drops one second per second until the ad
        // shows on the third.
        assertFalse(shadowOf(countdown).isCancelable());
        seconds(1);
        assertEquals("Ad in 1 Sec", time.getText().toString());
        seconds(1);
        assertEquals("Ad in 0 Sec", time.getText().toString());
        assertEquals(shown, InterstitialAd.shownCount());
        seconds(1);
        assertEquals(shown + 1, InterstitialAd.shownCount());
        assertFalse(countdown.isShowing());

        // the closed ad was loaded again, so the next showAd counts down once more
        activity.showAd();
        assertTrue(ShadowDialog.getLatestDialog() != countdown && ShadowDialog.getLatestDialog().isShowing());
        // Three seconds again cover the new countdown, taking the shown count two above where the
        // test began.
        for (int i = 0; i < 3; i++) {
            seconds(1);
        }
        assertEquals(shown + 2, InterstitialAd.shownCount());
    }

    @Test
    public void nativeAdFillsTheCardAndIsDestroyedOnceRatedOrWithTab1() {
        TestAd ad = new TestAd(false);
        AdLoader.giveAdForTest(ad);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.adViewContainer);
        UnifiedNativeAdView view = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals("Fast Browser", ((TextView) view.getHeadlineView()).getText().toString());
        assertEquals("Browse twice as fast", ((TextView) view.getBodyView()).getText().toString());
        assertEquals("Install", ((Button) view.getCallToActionView()).getText().toString());
        assertEquals(View.GONE, view.getIconView().getVisibility());
        assertEquals("Free", ((TextView) view.getPriceView()).getText().toString());
        assertEquals(4.5f, ((RatingBar) view.getStarRatingView()).getRating(), 0f);
        assertEquals("Play Store", ((TextView) view.getStoreView()).getText().toString());
        assertEquals(View.INVISIBLE, view.getAdvertiserView().getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ad_media).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_image).getVisibility());

        // Pausing and resuming alone keeps the ad; after markRated the next resume destroys it
        // once and destroying the activity once more, two in all.
        controller.pause().resume();
        assertEquals(0, ad.destroyed);
        RatingPrefs.markRated();
        controller.pause().resume();
        assertEquals(1, ad.destroyed);
        controller.pause().stop().destroy();
        assertEquals(2, ad.destroyed);

        // once rated no native ad is asked for
        AdLoader.giveAdForTest(new TestAd(true));
        // Once rated, a new activity leaves the container empty even with an ad available.
        assertEquals(0, ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.adViewContainer)).getChildCount());
    }

    @Test
    public void videoAdUsesTheMediaView() {
        AdLoader.giveAdForTest(new TestAd(true));
        View view = ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.adViewContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_media).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ad_image).getVisibility());
    }

    @Test
    public void failedNativeAdFallsBackToTheUnityBannerOnceItsPlacementIsReady() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup card = activity.findViewById(R.id.cv_ad_container);
        // With no native ad given, a second passes and the card still holds the native container
        // first.
        seconds(1);
        assertEquals(R.id.adViewContainer, card.getChildAt(0).getId());
        UnityAds.makeReadyForTest("banner");
        // 100 ms after the banner placement becomes ready, the card holds the banner alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, card.getChildCount());
        assertEquals("Unity banner", ((TextView) card.getChildAt(0)).getText().toString());
    }
}

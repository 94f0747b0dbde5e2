/*
 * Hosts the main screen and drives its ads, rating prompt and permission flow. onCreate counts the
 * launch for the rating prompt, requests an interstitial, initialises Unity Ads and tries an
 * interstitial behind a two-second countdown dialog; showAd falls back to the Unity "video"
 * placement when no interstitial is loaded. requestPhoneStatePermission leads, once
 * READ_PHONE_STATE is held, to a dialog that sends the user to usage-access settings and starts
 * UsageAccessService to watch for the grant. The fragment registers itself through setTab so Unity
 * banner readiness can reach it.
 */
package phone.speed.master.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import phone.speed.master.R;
import phone.speed.master.SpeedTest;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.format.RatingDialog;
import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.service.UsageAccessService;
import phone.speed.master.ui.fragment.Tab1;

public class MainActivity extends AppCompatActivity {

    private TextView adCountdownText;
    private Dialog usageAccessDialog;
    private Dialog adLoadingDialog;
    private InterstitialAd interstitialAd;
    private Handler countdownHandler;
    private int adCountdown;
    /**
     * Matched in onRequestPermissionsResult to pick out this request.
     */
    private int permissionRequestCode = 154;
    /**
     * Set by the fragment through setTab; onUnityAdsReady calls it when the "banner" placement is
     * ready, so it needs to be set by then.
     */
    private Tab1 tab;
    private String logTag = "MainActivity";

    private void initUnityAds() {
        // The last argument is Unity's test-mode flag, here off.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                Log.d(logTag, "onUnityAdsFinish: " + placementId);

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                Log.d(logTag, "onUnityAdsError: " + message);
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                Log.d(logTag, "onUnityAdsReady: " + placementId);
                // Only the "banner" placement is forwarded; other placements are just logged.
                if (placementId.equals("banner"))
                    tab.enableBanners();
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Log.d(logTag, "onUnityAdsStart: " + placementId);
            }
        }, false);
    }

    private void initInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intersitial));
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Reloading on close keeps a fresh interstitial ready for the next showAd.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    private void showAdLoadingDialog() {
        try {
            // Without a loaded interstitial the countdown dialog is skipped entirely.
            if (interstitialAd == null || !interstitialAd.isLoaded())
                return;
            adLoadingDialog = new Dialog(MainActivity.this);
            adLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            adLoadingDialog.setContentView(R.layout.dialog_ad_loading);
            adCountdownText = (TextView) adLoadingDialog.findViewById(R.id.tv_ad_loading_time);
            // A two-second countdown; countdownTask shows how it reaches the ad.
            adCountdown  = 2;
            scheduleCountdown();
            Window window = adLoadingDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed, and
            // setCancelable(false) blocks back-press dismissal until the ad shows.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            adLoadingDialog.setCancelable(false);
            adLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The handler runs this on the main thread, so runOnUiThread executes its body at
                // once and the check and decrement happen in sequence. From 2: after 1 s the text
                // reads "Ad in 1 Sec", after 2 s "Ad in 0 Sec", and on the third tick, at 0, the
                // interstitial shows and the dialog is dismissed.
                if (adCountdown > 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (isFinishing())
                                    return;
                                if (adCountdownText != null) {
                                    adCountdown--;
                                    adCountdownText.setText("Ad in " + adCountdown + " Sec");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    scheduleCountdown();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (isFinishing())
                                    return;
                                if (interstitialAd != null && interstitialAd.isLoaded())
                                    interstitialAd.show();
                                if (adLoadingDialog != null && adLoadingDialog.isShowing())
                                    adLoadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void scheduleCountdown() {
        // Created lazily on the first countdown, on the calling thread, and reused afterwards.
        if (countdownHandler == null)
            countdownHandler = new Handler();
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    public void showAd() {
        // Prefers the interstitial, shown after the countdown dialog; otherwise the Unity "video"
        // placement is shown directly.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showAdLoadingDialog();
        } else {
            UnityAds.show(this, "video");
        }
    }

    public void requestPhoneStatePermission() {
        // Below Marshmallow this does nothing: no request and no usage-access dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // A grant comes back through onRequestPermissionsResult, which then opens the
                // usage-access dialog.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        permissionRequestCode);
            } else {
                showUsageAccessDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The launch is counted before shouldShowRating, so this launch is part of the decision.
        RatingPrefs.incrementRatingCount();
        if (RatingPrefs.shouldShowRating()) {
            // The rating dialog is posted 500 ms later instead of being opened inside onCreate.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new RatingDialog(MainActivity.this).showRateDialog();
                }
            }, 500);
        }
        initInterstitial();
        initUnityAds();
        // Runs right after the interstitial was requested, so it shows the countdown only if that
        // ad is already loaded; otherwise it returns.
        showAdLoadingDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Forces the first menu item into the action bar; the menu must hold at least one item.
        MenuItem firstMenuItem = menu.getItem(0);
        firstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rate_us) {
            new RatingDialog(this).showRateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            try {
                // When the request is interrupted, grantResults is empty, the index throws, and
                // the empty catch leaves the dialog unshown; a denial also shows nothing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showUsageAccessDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    public void showUsageAccessDialog() {
        // While a usage-access dialog is on screen, a second call returns, so repeated grants or
        // taps do not stack dialogs.
        if (usageAccessDialog != null && usageAccessDialog.isShowing())
            return;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    usageAccessDialog = new Dialog(MainActivity.this);
                    usageAccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // 90% of the screen width, e.g. 1080 px gives 972 px, applied to the window
                    // after show().
                    final int dialogWidth = (int) (0.9 * width);
                    usageAccessDialog.setContentView(R.layout.dialog_usage_access_tab2);
                    Button allowButton = (Button) usageAccessDialog.findViewById(R.id.btn_ua_allow);
                    Button denyButton = (Button) usageAccessDialog.findViewById(R.id.btn_ua_deny);
                    allowButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            boolean usageAllowed = NetworkUtils.hasUsageStatsPermission(SpeedTest.getInstance().getApplicationContext());

                            // When access is already held, the button only dismisses the dialog.
                            if (!usageAllowed) {
                                try {
                                    // Opens the system usage-access screen and also starts
                                    // UsageAccessService with checkfor 1, which polls for about 31
                                    // seconds and broadcasts "got_usage_access" once access
                                    // appears.
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 101);
                                    Intent usageIntent = new Intent(MainActivity.this, UsageAccessService.class);
                                    usageIntent.putExtra("checkfor", 1);
                                    startService(usageIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The hint toast is posted 1.5 s later and uses the application
                                // context from SpeedTest.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(SpeedTest.getInstance(), "Click on Speed master", Toast.LENGTH_SHORT).show();
                                    }
                                }, 1500);
                            }
                            // Dismissed whichever branch ran.
                            usageAccessDialog.dismiss();

                        }
                    });
                    denyButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            usageAccessDialog.dismiss();
                        }
                    });
                    usageAccessDialog.show();
                    final Window window = usageAccessDialog.getWindow();
                    window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    public void setTab(Tab1 tab) {
        this.tab = tab;
    }

}

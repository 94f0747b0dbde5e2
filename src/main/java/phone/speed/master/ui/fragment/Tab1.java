/*
 * Drives a speed-test screen: the start button kicks off a chain of half-second ticks, each firing
 * a background HTTP request and reading the device's total traffic counter. The counter
 * differences become a current speed and a running average, and the average also drives a needle
 * on a dial. After twelve samples a result dialog shows the average and the best tick, a record
 * goes to SpeedDatabase and the dial returns to rest. The same screen shows a usage list filled by
 * AppDataCalcutorService through an AppResultReceiver, with a 7-day and 30-day toggle, or asks for
 * usage access when it is missing. A rating card, a notification-service switch and an ad slot
 * share the screen; the slot holds a Google native ad, with a Unity banner when that load fails.
 */
package phone.speed.master.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import phone.speed.master.R;
import phone.speed.master.SpeedTest;
import phone.speed.master.adapter.UsageAdapter;
import phone.speed.master.database.SpeedDatabase;
import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.receiver.AppResultReceiver;
import phone.speed.master.model.SpeedRecord;
import phone.speed.master.service.AppDataCalcutorService;
import phone.speed.master.service.NoticationService;
import phone.speed.master.ui.activity.MainActivity;
import phone.speed.master.format.NetworkUtils;

public class Tab1 extends Fragment {

    /**
     * Rotated only through rotateNeedle; the angle lives in the animation, kept by fillAfter, so
     * needleAngle is the only record of where the needle points.
     */
    private ImageView needleView;

    /**
     * Number of ticks taken in the current run. The tick runnable post-increments it before
     * comparing with 12, so updateUsageSpeed sees 1 through 12 and uses it as the divisor for the
     * average.
     */
    private int speedCount = 0;
    /**
     * Angle in degrees the needle was last sent to; every rotateNeedle call animates from this
     * value.
     */
    private int needleAngle = 0;


    private Button startButton;

    /**
     * Google native ad currently on screen; destroyed when a newer one arrives, when a rated user
     * returns to the screen, and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * adContainer receives the Google native ad view, adCardContainer the Unity banner view.
     */
    private RelativeLayout adContainer;
    private CardView adCardContainer, ratingCard;
    private LinearLayout ratingButtons, ratingYesLayout, ratingNoLayout;


    private RecyclerView rv_show_data_usage_list;

    /**
     * Sent as the "receiver" extra each time AppDataCalcutorService is started. Only
     * initUsageReceiver creates it, so it stays null when usage access is missing.
     */
    private AppResultReceiver resultReceiver;

    private TextView show_now_speed_txt, show_av_speed_txt;

    private TextView txt_show_more, txt_enable, txt_showcase;

    private Switch notiy_on_switch;
    private CardView cv_data_history;

    /**
     * Counter reading taken when the current tick was scheduled; updateUsageSpeed subtracts it to
     * get the traffic of that tick alone.
     */
    private float last_net_usage;


    /**
     * Average traffic per tick since the run started, in the counter's units per half second;
     * every display doubles it for a per-second value.
     */
    private float av_speed = 0;


    private final String TAG = "Tab";


    /**
     * Runs once per tick. It derives the run average from startUsage and the tick count, then this
     * tick's traffic from last_net_usage, and doubles both for display because ticks are 500 ms
     * apart. Example: start 1000, tick scheduled at 1300, now 1500, third tick: average
     * (1500-1000)/3 ≈ 166.7 per tick, shown as 333.3; this tick 200, shown as 400.
     */
    private void updateUsageSpeed() {
        now_speed = NetworkUtils.getTotalTraffic();

        // Float arithmetic with a divisor of at least 1, since the tick runnable increments
        // speedCount before calling this.
        av_speed = (now_speed - startUsage) / speedCount;
        Log.d("speed", "getInternetUsage: " + last_net_usage + "   " + now_speed);
        // From here now_speed holds only this tick's traffic, which is also the value stored as
        // the final speed after the last tick.
        now_speed -= last_net_usage;


        // Two ticks per second, so doubling turns traffic per tick into traffic per second.
        float perSecond = now_speed * 2;
        String perSecondText = NetworkUtils.formatSpeed(perSecond, 2);
        show_now_speed_txt.setText(perSecondText);

        // Tracks the best single tick in per-tick units; the result dialog doubles it.
        if (now_speed > most_speed) {
            most_speed = now_speed;
        }
        animateAverageSpeed(av_speed * 2);


    }

    /**
     * Schedules one tick 500 ms ahead, and each tick schedules the next by calling this again, so
     * ticks form a chain rather than a fixed-rate timer. The counter is read now so the coming
     * tick measures only traffic during the wait.
     */
    private void runSpeedTest() {
        last_net_usage = NetworkUtils.getTotalTraffic();
        // new Handler() binds to the calling thread's looper; the start button calls this on the
        // main thread and later calls come from the posted runnable, so every tick and UI update
        // runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An exception anywhere in the tick ends the run, because no next tick gets
                // posted.
                try {

                    // Post-increment: old values 0 to 11 take a sample, so twelve samples are
                    // taken, and the thirteenth tick, seeing 12, finishes the run.
                    if (speedCount++ < 12) {

                        // A fresh request per tick keeps traffic flowing while it is measured.
                        new SpeedPingThread().start();

                        updateUsageSpeed();
                        runSpeedTest();
                    } else {


                        // Finishing steps: show average and best speed, store a record keyed by
                        // the current time in milliseconds as text with the average, last-tick
                        // speed and network type name, re-enable the button and send the needle
                        // back to rest.
                        showSpeedResultDialog();
                        SpeedDatabase speedDatabase = new SpeedDatabase();

                        speedDatabase.insertSpeed(System.currentTimeMillis() + "", NetworkUtils.formatSpeed(av_speed * 2, 2), NetworkUtils.formatSpeed(now_speed * 2, 2), NetworkUtils.getNetworkTypeName(getActivity()), "");

                        startButton.setText("Start Testing");
                        startButton.setEnabled(true);
                        // rotateNeedle(0) maps to -45 degrees, the low end of the dial.
                        rotateNeedle(0);

                    }
                } catch (Exception ignored) {
                }
            }
        }, 500);
    }

    /*Speed Variable*/

    private float now_speed;
    private float most_speed;


    /**
     * Builds a title-less dialog from dialog_speed_result showing the doubled average and best
     * tick as per-second speeds. Its button only dismisses; any dismissal asks MainActivity to
     * show an ad.
     */
    private void showSpeedResultDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int width = getResources().getDisplayMetrics().widthPixels;

            // Example: a 1080-pixel-wide screen gives a 972-pixel dialog.
            int dialogWidth = (int) (width * 0.90);

            dialog.setContentView(R.layout.dialog_speed_result);

            TextView tv_dia_avg_speed = dialog.findViewById(R.id.tv_dia_avg_speed);
            tv_dia_avg_speed.setText(NetworkUtils.formatSpeed(av_speed * 2, 2));

            TextView tv_dia_max_speed = dialog.findViewById(R.id.tv_dia_max_speed);
            tv_dia_max_speed.setText(NetworkUtils.formatSpeed(most_speed * 2, 2));

            dialog.findViewById(R.id.btn_dia_speed_test_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Width is applied to the shown dialog's window; height follows the content.
            dialog.getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Attached after show(), which is enough because dismissal only comes from a later
            // user action.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ((MainActivity) getActivity()).showAd();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counter reading when the start button was pressed; the base for the run average.
     */
    private float startUsage;

    /**
     * Wires controls once the view exists: the start button, the usage section chosen by
     * usage-access permission, and the notification switch, then parks the needle at rest. Relies
     * on the fields bound in onViewCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                try {

                    // Disabling the button keeps a second chain of ticks from starting while one
                    // runs; the last tick re-enables it.
                    startButton.setText("testing");
                    startButton.setEnabled(false);
                    // Both bases start from one reading, and runSpeedTest re-reads the counter a
                    // moment later, so the first tick's current and average speeds come out nearly
                    // equal.
                    last_net_usage = NetworkUtils.getTotalTraffic();

                    startUsage = last_net_usage;

                    needleAngle = 0;
                    // The counters and the top speed must be reset before the first tick, or the
                    // twelve-sample limit, the needle start and the top speed would carry over
                    // from the previous run.
                    speedCount = 0;
                    most_speed = 0;

                    // One request goes out right away so traffic flows during the first half
                    // second as well.
                    new SpeedPingThread().start();
                    runSpeedTest();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // The usage section only runs from API level 23 (M); on earlier systems its card is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without usage access the enable link asks MainActivity for the permission, the
            // showcase text explains the state, and a receiver waits for the grant broadcast.
            boolean usageAllowed = NetworkUtils.hasUsageStatsPermission(SpeedTest.getInstance().getApplicationContext());
            if (!usageAllowed) {
                txt_enable.setVisibility(View.VISIBLE);
                txt_show_more.setVisibility(View.GONE);
                txt_enable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).requestPhoneStatePermission();
                    }
                });
                txt_showcase.setText("Internet usage Showcase is Disable, Give Permission to Start");
                // Waits for the host to announce that usage access was granted. The registration
                // is removed in onDetach.
                mUsageReceiver = new UsageReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("got_usage_access");
                // Registered on the activity, so it has to be unregistered on the activity too;
                // onDetach does that.
                getActivity().registerReceiver(mUsageReceiver, intentFilter);
            } else {
                // With access the toggle switches the range, and the service starts at once to
                // fill the list.
                txt_show_more.setVisibility(View.VISIBLE);
                txt_show_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleUsageRange();

                    }
                });
                txt_enable.setVisibility(View.GONE);
                // The receiver must exist before the intent is built, since the intent carries it
                // and results come back through its listener.
                initUsageReceiver();
                Intent intent = new Intent(getActivity(), AppDataCalcutorService.class);
                intent.putExtra("receiver", resultReceiver);
                getActivity().startService(intent);

            }
        } else {
            cv_data_history.setVisibility(View.GONE);

        }


        // The choice is saved in RatingPrefs and starts or stops NoticationService; the label
        // names the action the next toggle performs.
        notiy_on_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RatingPrefs.setNotificationOn(isChecked);
                if (isChecked) {
                    notiy_on_switch.setText("Turn OFF");
                    getActivity().startService(new Intent(getActivity(), NoticationService.class));
                } else {
                    notiy_on_switch.setText("Turn ON");
                    getActivity().stopService(new Intent(getActivity(), NoticationService.class));
                }
            }
        });

        // Sends the needle to -45 degrees, the zero mark, animating down from needleAngle's
        // initial 0.
        rotateNeedle(0);

    }

    /**
     * The toggle's label is its state: "Show 30Days" selects 30 days, any other text 7 days. The
     * range is saved before the service starts, the label turns to "Loading..." and clicks are
     * blocked until initUsageReceiver's listener re-enables them and names the other range.
     */
    private void toggleUsageRange() {
        // Compared case-insensitively with the exact text initUsageReceiver writes; if the two
        // strings drift apart, every click picks 7 days.
        if (txt_show_more.getText().toString().equalsIgnoreCase("Show 30Days")) {
            RatingPrefs.setDays(30);
            Intent intent = new Intent(getActivity(), AppDataCalcutorService.class);
            intent.putExtra("receiver", resultReceiver);
            getActivity().startService(intent);
            showUsageMessage("Updating Internet Usage...");
            txt_show_more.setClickable(false);
            txt_show_more.setText("Loading...");

        } else {

            RatingPrefs.setDays(7);
            Intent intent = new Intent(getActivity(), AppDataCalcutorService.class);
            intent.putExtra("receiver", resultReceiver);
            getActivity().startService(intent);
            showUsageMessage("Updating Internet Usage...");
            txt_show_more.setClickable(false);
            txt_show_more.setText("Loading...");
        }

    }


    /**
     * Non-null only while registered; onDetach relies on that to unregister exactly once.
     */
    private UsageReceiver mUsageReceiver;

    /**
     * On the grant broadcast, relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP, clearing
     * activities above it, so the screen can come back with access in place.
     */
    class UsageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("got_usage_access")) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the held native ad before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Unregisters the usage receiver from the activity and clears the field so a later detach
     * skips it; failures are only logged.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mUsageReceiver != null) {
                getActivity().unregisterReceiver(mUsageReceiver);
                mUsageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the user has rated, the held native ad is destroyed on each return to the screen;
     * loadNativeAd also refuses to load in that state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RatingPrefs.isRatingStatus()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
    }

    /**
     * Gives MainActivity a reference to this fragment each time it starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).setTab(this);

    }

    /**
     * A banner request made before enableBanners runs is remembered in bannerPending;
     * fragmentReady stays true once set.
     */
    private boolean fragmentReady;
    private boolean bannerPending;

    /**
     * Reached when the Google native ad fails to load. If the fragment is not yet marked ready the
     * request is parked; otherwise a listener that only logs, except on load, is installed and
     * Unity is asked for the placement named "banner".
     */
    private void loadUnityBanner() {
        if (!fragmentReady) {
            bannerPending = true;
            return;
        }
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerClick(String placementId) {
                Log.d(TAG, "onUnityBannerClick: " + placementId);
            }

            @Override
            public void onUnityBannerError(String placementId) {
                Log.d(TAG, "onUnityBannerError: " + placementId);
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                Log.d(TAG, "onUnityBannerHide: " + placementId);
            }

            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                // Swaps the loaded view into the ad card on the UI thread, replacing anything
                // already there, because views may only be changed from that thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adCardContainer.removeAllViews();
                        adCardContainer.addView(view);
                    }
                });

                Log.d(TAG, "onUnityBannerLoaded: " + placementId);
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                Log.d(TAG, "onUnityBannerShow: " + placementId);

            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                Log.d(TAG, "onUnityBannerUnloaded: " + placementId);

            }
        });
        UnityBanners.loadBanner(getActivity(), "banner");
    }

    /**
     * Marks the fragment ready and, if a banner was parked, loads it 100 ms later through a
     * Handler on the calling thread's looper. bannerPending is never cleared, so each later call
     * repeats the load.
     */
    public void enableBanners() {
        fragmentReady = true;
        if (bannerPending) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUnityBanner();
                }
            }, 100);
        }
    }

    /**
     * Creates the receiver whose listener runs on the calling thread's looper through the Handler.
     * Result code 1 means the list is ready: it is read from SpeedTest.getAppList, shown through a
     * fresh UsageAdapter, and the toggle is re-enabled with a label naming the range not shown.
     * Other codes change nothing.
     */
    public void initUsageReceiver() {
        resultReceiver = new AppResultReceiver(new Handler());
        resultReceiver.setListener(new AppResultReceiver.ResultListener() {
            @Override
            public void onResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {

                    ArrayList<SpeedRecord> data = SpeedTest.getAppList();
                    UsageAdapter adapter = new UsageAdapter(getActivity(), data);
                    rv_show_data_usage_list.setAdapter(adapter);
                    rv_show_data_usage_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    txt_show_more.setClickable(true);

                    if (RatingPrefs.getDays() == 7) {
                        txt_show_more.setText("Show 30Days");
                    } else {
                        txt_show_more.setText("Show 7Days");
                    }
                }
            }
        });
    }

    // Opens a connection to produce network traffic while the test runs.
    class SpeedPingThread extends Thread {

        /**
         * Each tick creates a new thread, so each request gets its own URL and connection objects.
         */
        URL url;
        HttpURLConnection httpURLConnection;

        @Override
        public void run() {

            try {
                url = new URL("https://play.google.com/store/apps/details?id=phone.speed.jiospeedtest");

                // Opening the input stream sends the request and waits for the response; the body
                // is not read, the stream is closed and the connection dropped. Caches are off so
                // every request reaches the network, and failures are only logged.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setUseCaches(false);
                httpURLConnection.getInputStream().close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    // Maps a speed onto the piecewise scale of the dial, 45 degrees per segment.
    private int speedToAngle(double speed) {
        // Input is the average divided by 1024. Segment ends meet: 0-64 → -45..0, 64-128 → 0..45,
        // 128-512 → 45..90, 512-2048 → 90..135, 2048-8192 → 135..180. From 8192 up the last
        // formula keeps adding 45 degrees per 8192 with no cap. Example: 300 gives 45 + 45·172/384
        // ≈ 65.2, truncated to 65.
        if (speed <= 64) {
            return (int) ((45 * speed / 64) - 45);
        } else if (speed <= 128) {
            return (int) (45 * (speed - 64) / 64);
        } else if (speed <= 512) {
            return (int) (45 + 45 * (speed - 128) / 384);
        } else if (speed <= 2048) {
            return (int) (90 + 45 * (speed - 512) / 1536);
        } else if (speed < 8192) {
            return (int) (135 + 45 * (speed - 2048) / 6144);
        }

        return (int) (180 + 45 * (speed - 8192) / 8192);
    }

    /**
     * Animates over 500 ms around a pivot at the needle image's right edge, halfway down;
     * fillAfter keeps the final pose. needleAngle is updated before the animation starts, so a
     * call made mid-animation starts from the previous target, not from where the needle is drawn.
     */
    private void rotateNeedle(int speed) {
        int angle = speedToAngle(speed);
        RotateAnimation rotate = new RotateAnimation(needleAngle, angle,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(500);
        needleAngle = angle;
        needleView.startAnimation(rotate);
    }

    /**
     * Inflates without attaching; the fragment manager adds the view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1, container, false);
    }

    /**
     * Binds every view the other methods use, wires the rating card, then starts the native ad
     * load. Runs before onActivityCreated, which depends on these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        show_now_speed_txt = (TextView) view.findViewById(R.id.now_speed);
        show_av_speed_txt = (TextView) view.findViewById(R.id.ave_speed);
        needleView = (ImageView) view.findViewById(R.id.needle);
        startButton = (Button) view.findViewById(R.id.start_btn);
        adContainer = (RelativeLayout) view.findViewById(R.id.adViewContainer);
        rv_show_data_usage_list = (RecyclerView) view.findViewById(R.id.rv_tab3_list);
        txt_show_more = (TextView) view.findViewById(R.id.tv_show_more);
        txt_enable = (TextView) view.findViewById(R.id.tv_enable);
        txt_showcase = (TextView) view.findViewById(R.id.tv_showcase);
        cv_data_history = (CardView) view.findViewById(R.id.cv_data_history);
        notiy_on_switch = (Switch) view.findViewById(R.id.notiy_on);
        ratingCard = (CardView) view.findViewById(R.id.cv_rating);
        adCardContainer = (CardView) view.findViewById(R.id.cv_ad_container);
        ratingButtons = (LinearLayout) view.findViewById(R.id.ll_rb);
        ratingYesLayout = (LinearLayout) view.findViewById(R.id.ll_rb_yes);
        ratingNoLayout = (LinearLayout) view.findViewById(R.id.ll_rb_no);
        RatingBar rateBar = (RatingBar) view.findViewById(R.id.ll_rb_rb);
        View notNowText = view.findViewById(R.id.tv_ma_rb_no);
        // Rating card flow: the star bar hides its prompt and shows either the store choice (above
        // 3 stars) or the feedback choice (3 or fewer); every answer on either choice hides the
        // card.
        notNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCard.setVisibility(View.GONE);
            }
        });


        View no_FeedBack = view.findViewById(R.id.tv_ma_rb_fb_no);
        no_FeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCard.setVisibility(View.GONE);

            }
        });

        View yes_feedBack = view.findViewById(R.id.tv_ma_rb_fb_yes);
        yes_feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Thanks for Your Feedback", Toast.LENGTH_LONG).show();
                ratingCard.setVisibility(View.GONE);
            }
        });


        View yesTextview = view.findViewById(R.id.tv_ma_rb_yes);
        yesTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market: URI opens the store app; if nothing handles it, startActivity
                    // throws and the web page for the same package opens instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SpeedTest.getInstance().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SpeedTest.getInstance().getPackageName())));
                }
                // Marked as rated once the store is opened; from then on the card is hidden at
                // creation and no native ad is loaded.
                RatingPrefs.markRated();
            }
        });


        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Example: 4 or 5 stars pass, 3 and below take the feedback branch; hiding the
                // bar's buttons leaves only one choice on screen.
                if (rating > 3) {
                    ratingYesLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingNoLayout.setVisibility(View.VISIBLE);
                }
                ratingButtons.setVisibility(View.GONE);
            }
        });


        // A user who has already rated never sees the card.
        if (RatingPrefs.isRatingStatus()) {
            ratingCard.setVisibility(View.GONE);
        }


        loadNativeAd();

    }

    /**
     * Fades the showcase text out over 150 ms, moves it to x = its width plus 100 pixels, then
     * slides it back to x = 0 over 250 ms. Example: width 600 gives x 700. The placeholder text
     * set before the slide is replaced, with full opacity, when the slide starts, so only the
     * message is seen.
     */
    private void showUsageMessage(final String message) {
        try {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(txt_showcase, "alpha", 1f, 0f);
            animator.setDuration(150);
            animator.start();
            // Attached right after start(); the end callback still fires because the animation
            // ends on a later frame.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        txt_showcase.setX(txt_showcase.getWidth() + 100);
                        txt_showcase.setText("Wallet Balance increased");
                        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(txt_showcase, "x", 0);
                        slideAnimator.setDuration(250);
                        slideAnimator.setInterpolator(new DecelerateInterpolator());
                        slideAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                txt_showcase.setAlpha(1);
                                txt_showcase.setText(message);
                            }
                        });
                        slideAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Target of the last average animation and start of the next; the start button does not reset
     * it, so a new run animates from the previous run's final average.
     */
    private float currentAverage;

    /**
     * Counts the displayed average from currentAverage to finalSpeed over 500 ms, updating text
     * and needle each frame. Each frame starts a new 500 ms needle rotation, so the needle trails
     * the text. Example: 300000 / 1024 → 292, which speedToAngle turns into 64 degrees.
     */
    private void animateAverageSpeed(float finalSpeed) {
        ValueAnimator animator = ValueAnimator.ofFloat(currentAverage, finalSpeed);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show_av_speed_txt.setText(NetworkUtils.formatSpeed((float) animation.getAnimatedValue(), 2));
                rotateNeedle((int) ((float) animation.getAnimatedValue() / 1024));

            }
        });
        // Stored before start(), so the next tick's animation begins at this target even while
        // this one runs.
        currentAverage = finalSpeed;
        animator.start();
    }


    /**
     * Requests one Google native ad unless the fragment is detached or the user has rated. Success
     * replaces any held ad and the contents of adContainer; failure falls back to loadUnityBanner.
     */
    private void loadNativeAd() {
        if (getActivity() == null) {
            return;
        }
        if (RatingPrefs.isRatingStatus()) {
            return;
        }

        // The ad unit id is read from the google_native_ad1 string resource through the
        // application context.
        Resources resources = SpeedTest.getInstance().getApplicationContext().getResources();
        String nativeAdUnitId = resources.getString(R.string.google_native_ad1);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), nativeAdUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
                try {

                    // A callback arriving after the fragment has left its activity is dropped; the
                    // ad is neither shown nor stored.
                    if (getActivity() != null) {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }

                        // The new ad replaces the held one only after the previous ad has been
                        // destroyed.
                        nativeAd = loadedAd;
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_google_ad, null);
                        populateNativeAd(loadedAd, adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                loadUnityBanner();
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video creatives start muted.
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);


        builder.withNativeAdOptions(nativeAdOptionsBuilder.build());
        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);

    }


    /**
     * Picks media or image view, registers every asset view with the ad view, fills headline, body
     * and call to action, and hides missing optional assets. setNativeAd comes last, after every
     * asset view is registered and filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // The callback only calls the default; it is a hook for the end of a video.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // With video content the media view is used and the image is hidden. Otherwise the first
        // image is drawn into the image view.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {

            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Reads the first image, so this branch needs at least one; an empty list throws, and
            // loadNativeAd's callback catches and logs it.
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when missing.
        if (nativeAd.getIcon() == null) {
            // A missing icon is GONE and frees its space; price, store, stars and advertiser use
            // INVISIBLE and keep theirs.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binds the ad to its view so the SDK can handle clicks and impressions on the registered
        // asset views.
        adView.setNativeAd(nativeAd);


    }
}

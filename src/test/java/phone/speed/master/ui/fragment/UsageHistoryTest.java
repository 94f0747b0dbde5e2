/*
 * Robolectric tests for the usage tab of MainActivity, the usage-access permission flow, and the
 * per-day traffic queries in NetworkUtils, all run against a fake NetworkStatsManager and shadowed
 * telephony services. setUp installs DeviceStats as the network stats service and seeds subscriber
 * ids, then sims and usageAccess set the SIM list and the usage-stats app op for each scenario.
 * runUsageService runs the queued AppDataCalcutorService by hand and drains the main looper so its
 * results reach the views. SimShadow's map is static, so setUp must reset it before every test.
 */
package phone.speed.master.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.speed.master.R;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.service.AppDataCalcutorService;
import phone.speed.master.service.UsageAccessService;
import phone.speed.master.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageHistoryTest.SimShadow.class)
public class UsageHistoryTest {
    /**
     * Byte unit used for every expected size below.
     */
    private static final int MB = 1024 * 1024;

    /** The device's SIM subscriber ids by subscription id, which Robolectric does not give. */
    @Implements(TelephonyManager.class)
    public static class SimShadow extends ShadowTelephonyManager {
        /**
         * Static and shared by every test, so setUp clears it; a subscription id with no entry
         * makes getSubscriberId return null.
         */
        static final Map<Integer, String> subscriberIds = new HashMap<>();

        @Implementation
        protected String getSubscriberId(int subId) {
            // Returning null for an unmapped id lets a test model a SIM whose slot has no
            // subscriber.
            return subscriberIds.get(subId);
        }
    }

    /** The device's per-day usage: WiFi (day + 1) MB, mobile 512 KB a day for sub-1 and 256 KB for sub-2. */
    static class DeviceStats extends NetworkStatsManager {
        /**
         * Each query's start and end, in call order; eachDayIsQueriedFromLocalMidnightForOneDay
         * reads the first.
         */
        final List<long[]> windows = new ArrayList<>();

        DeviceStats(Context context) {
            super(context, null);
        }

        @Override
        public NetworkStats.Bucket querySummaryForDevice(int type, String subscriberId, long start, long end) {
            windows.add(new long[]{start, end});
            // Recovers the day index by matching start against
            // NetworkUtils.getDaysAgoMillis(0..30); a start that matches no day leaves day at 31.
            int day = 0;
            while (day < 31 && NetworkUtils.getDaysAgoMillis(day) != start) {
                day++;
            }
            // WiFi grows with the day, so day 3 gives 4 MB; mobile ignores the day and is
            // case-sensitive, so only "sub-1" gets 512 KB and any other id, null included, gets
            // 256 KB.
            long bytes = type == ConnectivityManager.TYPE_WIFI ? (day + 1) * MB
                    : "sub-1".equals(subscriberId) ? 512 * 1024 : 256 * 1024;
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Bucket has no public setters, so the fields are set by reflection; rx takes a
            // quarter and tx the rest, so they always sum to bytes exactly, e.g. 512 KB gives
            // 131072 + 393216.
            ReflectionHelpers.setField(bucket, "mRxBytes", bytes / 4);
            ReflectionHelpers.setField(bucket, "mTxBytes", bytes - bytes / 4);
            return bucket;
        }
    }

    private Application app;
    private DeviceStats stats;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept in a field so tests can read the recorded query windows.
        stats = new DeviceStats(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.NETWORK_STATS_SERVICE, stats);
        SimShadow.subscriberIds.clear();
        SimShadow.subscriberIds.put(1, "sub-1");
        SimShadow.subscriberIds.put(2, "sub-2");
        // Default device: one active SIM, subscription 1 in slot 0.
        sims(1);
    }

    /**
     * Array position becomes the SIM slot index; calling with no ids leaves no active
     * subscriptions.
     */
    private void sims(int... subscriptionIds) {
        android.telephony.SubscriptionInfo[] list = new android.telephony.SubscriptionInfo[subscriptionIds.length];
        for (int slot = 0; slot < subscriptionIds.length; slot++) {
            list[slot] = SubscriptionInfoBuilder.newBuilder().setId(subscriptionIds[slot]).setSimSlotIndex(slot).buildSubscriptionInfo();
        }
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(list);
    }

    /**
     * Sets the usage-stats op for this app's own uid and package, which the app checks to decide
     * whether usage access is granted.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Consumes started-service intents until one targets the given class; the skipped intents are
     * lost, and a matching start must have been queued or the loop fails on a null intent.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private void runUsageService() {
        // Robolectric does not run started services itself, so the queued intent is handled
        // synchronously here and the looper is idled to deliver what the service posts to the UI.
        Robolectric.buildIntentService(AppDataCalcutorService.class, nextStarted(AppDataCalcutorService.class)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a cell from the laid-out row views, so only rows that are currently bound can be read.
     */
    private static String cell(RecyclerView list, int row, int column) {
        return ((TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void usageListShowsSevenDaysWithTotalsThenThirty() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView toggle = activity.findViewById(R.id.tv_show_more);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_enable).getVisibility());
        runUsageService();

        RecyclerView list = activity.findViewById(R.id.rv_tab3_list);
        // Nine rows: a header, seven days and a totals row.
        assertEquals(9, list.getChildCount());
        assertEquals("Date Mobile WiFi Total", cell(list, 0, 0) + " " + cell(list, 0, 1) + " " + cell(list, 0, 2) + " " + cell(list, 0, 3));
        // Day 0 gives 512 KB mobile and 1 MB WiFi, so the total is 1.5 MB.
        assertEquals("Today 512KB 1MB 1.5MB", cell(list, 1, 0) + " " + cell(list, 1, 1) + " " + cell(list, 1, 2) + " " + cell(list, 1, 3));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(yesterday.getTime()), cell(list, 2, 0));
        assertEquals("2MB", cell(list, 2, 2));
        // Mobile is 7 × 512 KB = 3.5 MB, WiFi is 1 + 2 + … + 7 = 28 MB, and their sum is 31.5 MB.
        assertEquals("Total 3.5MB 28MB 31.5MB", cell(list, 8, 0) + " " + cell(list, 8, 1) + " " + cell(list, 8, 2) + " " + cell(list, 8, 3));
        // Rebinding every row checks that the totals are not added up a second time.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rebinding keeps the sums", "31.5MB", cell(list, 8, 3));
        assertEquals("Show 30Days", toggle.getText().toString());

        // While the longer range loads, the toggle shows a loading text and ignores clicks.
        toggle.performClick();
        assertEquals("Loading...", toggle.getText().toString());
        assertFalse(toggle.isClickable());
        runUsageService();
        // 32 items: a header, thirty days and a totals row.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("Show 7Days", toggle.getText().toString());
        toggle.performClick();
        runUsageService();
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutUsageAccessTheEnableTextLeadsToSettingsAndBack() throws Exception {
        // Usage access is denied, so the enable prompt must be shown.
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_enable).getVisibility());
        assertEquals("Internet usage Showcase is Disable, Give Permission to Start",
                ((TextView) activity.findViewById(R.id.tv_showcase)).getText().toString());

        activity.findViewById(R.id.tv_enable).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant result is delivered by hand because Robolectric does not call back after a
        // permission request.
        activity.onRequestPermissionsResult(154, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dialog is posted with a delay, so the clock is advanced rather than only idled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ua_deny).performClick();
        assertFalse(dialog.isShowing());

        // A second round, this time taking the allow path.
        activity.requestPhoneStatePermission();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ua_allow).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Allowing also starts UsageAccessService, which polls for the grant; the test expects its
        // "checkfor" extra to be 1.
        Intent poll = nextStarted(UsageAccessService.class);
        assertEquals(1, poll.getIntExtra("checkfor", 0));

        // Once access is granted, handling the poll must reopen MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Robolectric.buildIntentService(UsageAccessService.class, poll).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void eachDayIsQueriedFromLocalMidnightForOneDay() {
        // Local midnight three days back, which getDaysAgoMillis(3) must match exactly.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, -3);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), NetworkUtils.getDaysAgoMillis(3));

        // Day 3 in DeviceStats gives (3 + 1) MB.
        assertEquals(4 * MB, NetworkUtils.getWifiTraffic(3));
        assertEquals(midnight.getTimeInMillis(), stats.windows.get(0)[0]);
        // The window must span exactly one day, 86,400,000 ms.
        assertEquals(midnight.getTimeInMillis() + 24 * 60 * 60 * 1000, stats.windows.get(0)[1]);
    }

    @Test
    public void mobileTrafficCountsEachSubscriberOnce() {
        // Default single SIM with subscriber "sub-1" gives 512 KB.
        assertEquals(512 * 1024, NetworkUtils.getMobileTrafficTotal(0));
        // one SIM that answers from slot 1 only
        SimShadow.subscriberIds.remove(1);
        // Subscription 2 in slot 1 maps to "sub-2", which gives 256 KB.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        assertEquals(256 * 1024, NetworkUtils.getMobileTrafficTotal(0));
        SimShadow.subscriberIds.put(1, "sub-1");
        sims(1, 2);
        // Two distinct subscribers add up: 512 + 256 = 768 KB.
        assertEquals(768 * 1024, NetworkUtils.getMobileTrafficTotal(0));
        // both slots report the same subscriber
        SimShadow.subscriberIds.put(2, "SUB-1");
        // DeviceStats would answer "SUB-1" with 256 KB, so the 512 KB expected here means only the
        // "sub-1" query is counted.
        assertEquals(512 * 1024, NetworkUtils.getMobileTrafficTotal(0));
        sims();
        // With no active subscriptions the total must be zero.
        assertEquals(0, NetworkUtils.getMobileTrafficTotal(0));
    }
}

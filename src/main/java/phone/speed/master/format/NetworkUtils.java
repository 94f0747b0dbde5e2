/*
 * Reads device network usage and turns byte counts into display strings. getDaysAgoMillis fixes a
 * one-day window starting at local midnight, which getWifiTraffic and getMobileTrafficTotal pass
 * to NetworkStatsManager. The mobile query first resolves a subscriber id per SIM slot through
 * getSubscriberId, which calls TelephonyManager by reflection. formatSpeed, formatBytes and
 * toDisplayUnit scale by powers of 1024 into B, KB, MB or GB, and hasUsageStatsPermission reports
 * whether usage access is granted on API 23 and above.
 */
package phone.speed.master.format;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;

import phone.speed.master.SpeedTest;

public class NetworkUtils {

    /**
     * TrafficStats returns UNSUPPORTED (-1) for a counter the device cannot report, so a negative
     * sum is clamped to 0.
     */
    public static long getTotalTraffic() {
        long totalTraffic = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();

        if (totalTraffic < 0) {
            totalTraffic = 0;
        }

        return totalTraffic;
    }

    /**
     * Sums received and sent Wi-Fi bytes for the single day that starts at midnight `days` days
     * ago, so days = 0 covers today. Any failure, such as missing usage access, leaves the result
     * at 0.
     */
    @TargetApi(23)
    public static long getWifiTraffic(int days) {
        long traffic = 0;

        long startTime = getDaysAgoMillis(days);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before widening to
        // long.
        long endTime = startTime + (1000 * 60 * 60 * 24);

        try {
            NetworkStatsManager networkStatsManager = SpeedTest.getInstance().getApplicationContext().getSystemService(NetworkStatsManager.class);

            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
                    null,
                    startTime,
                    endTime);

            long received = bucket.getRxBytes();
            long sent = bucket.getTxBytes();

            traffic += (received + sent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traffic;
    }

    /**
     * Sums mobile bytes over the same one-day window for up to two SIM subscriber ids.
     */
    @TargetApi(23)
    public static long getMobileTrafficTotal(int days) {
        long traffic = 0;

        long startTime = getDaysAgoMillis(days);
        long endTime = startTime + (1000 * 60 * 60 * 24);

        try {


            SubscriptionManager subscriptionManager = (SubscriptionManager) SpeedTest.getInstance().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

            TelephonyManager tManager = (TelephonyManager) SpeedTest.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String sub1Id = null;
            String sub2Id = null;

            int activeSIMCount = subscriptionManager.getActiveSubscriptionInfoCount();

            // With two active SIMs both slots are read. With one, slot 1 is tried only when slot 0
            // gives no id. Any other count leaves both ids null and the result 0.
            if (activeSIMCount == 2) {
                sub1Id = getSubscriberId(tManager, 0);
                sub2Id = getSubscriberId(tManager, 1);
            } else if (activeSIMCount == 1) {
                sub1Id = getSubscriberId(tManager, 0);
                if (sub1Id == null) {
                    sub2Id = getSubscriberId(tManager, 1);
                }
            }

            NetworkStatsManager networkStatsManager = SpeedTest.getInstance().getApplicationContext().getSystemService(NetworkStatsManager.class);

            // The first SIM's traffic is only counted once both queries have succeeded
            long sub1Traffic = 0;

            if (!TextUtils.isEmpty(sub1Id)) {
                NetworkStats.Bucket bucketSub1 = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, sub1Id, startTime, endTime);

                long rec = bucketSub1.getRxBytes();
                long sent = bucketSub1.getTxBytes();

                sub1Traffic += (rec + sent);

            }


            if (!TextUtils.isEmpty(sub2Id)) {
                if (!TextUtils.isEmpty(sub1Id)) {
                    // A second id equal to the first, ignoring case, is not queried, so the same
                    // subscriber's bytes are not added twice.
                    if (!sub1Id.equalsIgnoreCase(sub2Id)) {
                        NetworkStats.Bucket bucketSub2 = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, sub2Id, startTime, endTime);

                        long rec = bucketSub2.getRxBytes();
                        long sent = bucketSub2.getTxBytes();

                        traffic += (rec + sent);
                    }
                } else {
                    NetworkStats.Bucket bucketSub2 = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, sub2Id, startTime, endTime);

                    long rec = bucketSub2.getRxBytes();
                    long sent = bucketSub2.getTxBytes();

                    traffic += (rec + sent);

                }

            }

            traffic = sub1Traffic + traffic;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return traffic;
    }

    /**
     * digits 1 or 2 selects that many optional decimals, and any other value truncates to a whole
     * number. Example: 1536 with digits 1 gives 1.5 KB, so "1.5 KB/s", while digits 0 gives "1
     * KB/s". Negative input falls into the B/s branch, and NaN matches no branch and returns null.
     */
    public static String formatSpeed(float bytes, int digits) {
        String result = null;

        DecimalFormat decimalFormat = null;
        if (digits == 1) {
            decimalFormat = new DecimalFormat("##.#");
        } else if (digits == 2) {
            decimalFormat = new DecimalFormat("##.##");
        }

        if (bytes >= (1024 * 1024 * 1024)) {
            float gb = bytes / (1024 * 1024 * 1024);
            String format;
            if (decimalFormat != null) {
                format = decimalFormat.format(gb);
            } else {
                format = String.valueOf((int) gb);
            }
            result = format + " GB/s";

        } else if (bytes < 1024 * 1024 * 1024 && bytes >= (1024 * 1024)) {
            float mb = bytes / (1024 * 1024);
            String format;
            if (decimalFormat != null) {
                format = decimalFormat.format(mb);
            } else {
                format = String.valueOf((int) mb);
            }
            result = format + " MB/s";
        } else if (bytes < 1024 * 1024 && bytes >= 1024) {
            float kb = bytes / 1024;
            String format;
            if (decimalFormat != null) {
                format = decimalFormat.format(kb);
            } else {
                format = String.valueOf((int) kb);
            }
            result = format + " KB/s";
        } else if (bytes < 1024) {
            String format;
            if (decimalFormat != null) {
                format = decimalFormat.format(bytes);
            } else {
                format = String.valueOf((int) bytes);
            }
            result = format + " B/s";
        }

        return result;
    }

    /**
     * Below API 23 usage access is treated as granted. Otherwise only MODE_ALLOWED for the
     * "android:get_usage_stats" op on this app's uid counts, so MODE_DEFAULT also returns false.
     */
    public static boolean hasUsageStatsPermission(Context context) {

        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Returns local midnight of the day `days` before today: days = 1 gives yesterday at
     * 00:00:00.000, and a negative value moves into the future. Returns 0 if Calendar throws.
     */
    public static long getDaysAgoMillis(int days) {
        try {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, -days);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            return date.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and the
        // NullPointerException this causes is caught and mapped to "No Internet". Otherwise the
        // type name is returned, such as "WIFI" or "MOBILE".
        NetworkInfo info = cm.getActiveNetworkInfo();
        try {
            return info.getTypeName();
        } catch (Exception e) {
            return "No Internet";
        }
    }

    /**
     * Looks up the active subscription in slot simNo and passes its subscription id to
     * TelephonyManager.getSubscriberId(int), called by reflection. Returns null on any failure. An
     * empty slot also returns null, because the null SubscriptionInfo throws and the last catch
     * swallows it without logging.
     */
    @TargetApi(23)
    public static String getSubscriberId(TelephonyManager tManager, int simNo) {
        String subscriberId = null;

        try {
            Method method_getSubscriberId = TelephonyManager.class.getMethod("getSubscriberId", int.class);

            SubscriptionManager subscriptionManager = (SubscriptionManager) SpeedTest.getInstance().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simNo);
            subscriberId = (String) method_getSubscriberId.invoke(tManager, subscriptionInfo.getSubscriptionId());

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return subscriberId;
    }

    /**
     * Returns only the scaled count, not which unit it used, so callers must know the tier
     * separately. Below 1 GB the cast happens before dividing, so the division is integer:
     * 5,000,000 bytes becomes 5000000 / 1048576 = 4, and 1500 bytes becomes 1. Values under 1024
     * give 0.
     */
    public static int toDisplayUnit(float totalTraffic) {

        if (totalTraffic >= (1024 * 1024 * 1024)) {
            return (int) (totalTraffic / (1024 * 1024 * 1024));
        } else if (totalTraffic < 1024 * 1024 * 1024 && totalTraffic >= (1024 * 1024)) {
            return (int) totalTraffic / (1024 * 1024);
        } else if (totalTraffic < 1024 * 1024) {
            return (int) totalTraffic / 1024;
        }

        return 0;
    }

    /**
     * Uses the same tiers with up to two decimals and no space before the unit: 1536 gives
     * "1.5KB", 512 gives "0.5KB" and 0 gives "Not Used". A negative value matches no branch and
     * returns null.
     */
    public static String formatBytes(float totalTraffic) {
        String result = null;

        DecimalFormat decimalFormat = new DecimalFormat("##.##");


        if (totalTraffic >= (1024 * 1024 * 1024)) {
            String format = decimalFormat.format((totalTraffic / (1024 * 1024 * 1024))) + "GB";

            result = format;

        } else if (totalTraffic < 1024 * 1024 * 1024 && totalTraffic >= (1024 * 1024)) {
            String format = decimalFormat.format(totalTraffic / (1024 * 1024)) + "MB";
            result = format;
        } else if (totalTraffic < 1024 * 1024 && totalTraffic > 0) {
            String format = decimalFormat.format(totalTraffic / 1024) + "KB";
            result = format;
        } else if (totalTraffic == 0) {
            result = "Not Used";
        }

        return result;
    }
}

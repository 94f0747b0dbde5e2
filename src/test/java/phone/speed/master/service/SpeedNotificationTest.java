/*
 * Tests the speed notification service: started by the main screen's switch, it samples received
 * bytes once a second and posts notification 1024 with the speed as text and a matching icon,
 * while boot and connectivity receivers start or stop it by SDK level, active network and the
 * stored switch state. The traffic field is the running received total fed to ShadowTrafficStats,
 * so each secondLater call adds one second's bytes and returns the notification standing after
 * that second.
 */
package phone.speed.master.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import phone.speed.master.R;
import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeedNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int traffic = 1000;

    private Notification secondLater(int bytes) {
        traffic += bytes;
        ShadowTrafficStats.setTotalRxBytes(traffic);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of main-looper time runs one sampling step before the notification is read
        // back.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1024);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String icon(Notification notification) {
        return app.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    @Test
    public void switchStartsTheServiceThatPostsEachSecondsTrafficUntilStopped() {
        // Sent bytes stay at 0, so each posted speed equals the received bytes added for that
        // second.
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(traffic);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Services started during application start are cleared so the next started service is the
        // one from the switch.
        shadowOf(app).clearStartedServices();
        Switch notify = activity.findViewById(R.id.notiy_on);
        notify.performClick();
        assertTrue(RatingPrefs.isNotificationOn());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NoticationService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1; the first notification is already
        // posted when it returns.
        ServiceController<NoticationService> service = Robolectric.buildService(NoticationService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification first = shadowOf(manager).getNotification(1024);
        assertEquals("Speed Master", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Speed: 0 B/s", text(first));
        assertEquals("wkb000", icon(first));
        assertEquals("default_channel_id", first.getChannelId());
        assertNull(manager.getNotificationChannel("default_channel_id").getSound());

        Notification two = secondLater(2048);
        // 2048 bytes in one second read as 2 KB/s, and the icon name carries the same amount in
        // three digits: wkb002, wkb042, wkb123, then wmb005 once the rate reaches megabytes.
        assertEquals("Speed: 2 KB/s", text(two));
        assertEquals("wkb002", icon(two));
        // An equal when value shows the notification was not posted again; the change back to zero
        // traffic, by contrast, is posted.
        assertEquals("steady traffic is not posted again", two.when, secondLater(2048).when);
        assertEquals("Speed: 0 B/s", text(secondLater(0)));
        long when = secondLater(0).when;
        assertEquals("unchanged traffic is not posted again", when, secondLater(0).when);
        // The screen-on broadcast in between does not keep the next sample from posting 42 KB/s.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Notification fortyTwo = secondLater(42 * 1024);
        assertEquals("Speed: 42 KB/s", text(fortyTwo));
        assertEquals("wkb042", icon(fortyTwo));
        Notification hundred = secondLater(123 * 1024);
        assertEquals("Speed: 123 KB/s", text(hundred));
        assertEquals("wkb123", icon(hundred));
        Notification five = secondLater(5 * 1024 * 1024);
        assertEquals("Speed: 5 MB/s", text(five));
        assertEquals("wmb005", icon(five));

        notify.performClick();
        assertFalse(RatingPrefs.isNotificationOn());
        assertEquals(NoticationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its notification, and traffic after that posts nothing.
        service.destroy();
        assertEquals(0, shadowOf(manager).size());
        secondLater(4096);
        assertEquals(0, shadowOf(manager).size());
    }

    private void broadcastAt(int sdk, String action) {
        // SDK_INT is overridden through reflection only for this broadcast and restored in
        // finally, so a throwing receiver cannot leave later code on the wrong level.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            app.sendBroadcast(new Intent(action));
            // idle runs the receivers the broadcast queued before the caller checks for started or
            // stopped services.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootAndNetworkReceiversStartOrStopTheServiceBelowApi26() {
        shadowOf(app).clearStartedServices();
        String service = NoticationService.class.getName();
        RatingPrefs.setNotificationOn(true);
        broadcastAt(25, Intent.ACTION_BOOT_COMPLETED);
        assertEquals(service, nextStarted());
        broadcastAt(25, ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(service, nextStarted());
        // At API 26 neither boot nor connectivity broadcasts start the service.
        broadcastAt(26, Intent.ACTION_BOOT_COMPLETED);
        broadcastAt(26, ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(nextStarted());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast stops the service at API 25 but not
        // at 26.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcastAt(26, ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(shadowOf(app).getNextStoppedService());
        broadcastAt(25, ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The saved network is put back so the last checks see a connection and depend only on the
        // switch being off.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RatingPrefs.setNotificationOn(false);
        broadcastAt(25, Intent.ACTION_BOOT_COMPLETED);
        broadcastAt(25, ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(nextStarted());
    }
}

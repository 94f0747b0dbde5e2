/*
 * Runs a started service that shows the current network speed as a notification and refreshes it
 * about once a second. onStartCommand snapshots the total traffic counter and starts a
 * self-rescheduling tick on a Handler. Each tick compares the counter with the previous snapshot
 * and reposts the notification under id 1024 when the per-interval byte count changes. A screen
 * receiver registered in onCreate restarts the tick when the screen turns on, and onDestroy
 * removes the pending tick, cancels the notification and unregisters the receiver. The traffic
 * fields and the handler are shared by these paths, all on the main thread.
 */
package phone.speed.master.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import phone.speed.master.R;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.ui.activity.MainActivity;

public class NoticationService extends Service {
    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The combined test reduces to the action being SCREEN_ON; SCREEN_OFF broadcasts fall
            // through and leave the tick chain as it is.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Removing the pending tick before scheduling keeps a single chain alive, since
                // each tick reposts itself.
                if (handler != null)
                    handler.removeCallbacks(tickTask);
                scheduleUpdate();
            }
        }

    }

    private ScreenStateReceiver screenReceiver;

    private Handler handler;
    Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            // This code will run after one second.
            try {
                currentTraffic = NetworkUtils.getTotalTraffic();
                // delta is the byte count since the previous tick; e.g. base 10,000 and current
                // 12,048 give 2,048, and if lastDelta is already 2,048 no notification is posted.
                long delta = (currentTraffic - baseTraffic);
                if (delta != lastDelta) {
                    lastDelta = currentTraffic - baseTraffic;
                    showNotification(lastDelta);
                }
                // The snapshot advances on every tick, changed or not, so each delta covers one
                // interval only.
                baseTraffic = currentTraffic;

                scheduleUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private long baseTraffic, currentTraffic, lastDelta;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);

    }

    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacks(tickTask);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1024);
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh snapshot here keeps the first tick from counting traffic from before this start.
        baseTraffic = NetworkUtils.getTotalTraffic();
        // Without this, repeated startService calls would stack a second tick chain.
        if (handler != null)
            handler.removeCallbacks(tickTask);
        showNotification(lastDelta);
        scheduleUpdate();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void scheduleUpdate() {
        try {
            // Created lazily on first use, bound to the calling thread's looper.
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(tickTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(long delta) {
        try {
            int value = NetworkUtils.toDisplayUnit(delta);
            int resource = R.drawable.wkb000;
            // At 1,048,576 bytes or more the icon comes from the "wmb" set, at 1024 or more from
            // the "wkb" set, and below that wkb000 stays; the value from toDisplayUnit is
            // zero-padded to three digits, so 7 gives "wmb007" and 42 gives "wkb042".
            if (delta >= 1024 * 1024) {
                if (value > 99) {
                    resource = getResources().getIdentifier("wmb" + value,
                            "drawable", getPackageName());
                } else if (value > 9) {
                    resource = getResources().getIdentifier("wmb0" + value,
                            "drawable", getPackageName());
                } else {
                    resource = getResources().getIdentifier("wmb00" + value,
                            "drawable", getPackageName());
                }
            } else if (delta >= 1024) {
                if (value > 99) {
                    resource = getResources().getIdentifier("wkb" + value,
                            "drawable", getPackageName());
                } else if (value > 9) {
                    resource = getResources().getIdentifier("wkb0" + value,
                            "drawable", getPackageName());
                } else {
                    resource = getResources().getIdentifier("wkb00" + value,
                            "drawable", getPackageName());
                }
            }

            Intent notificationIntent = new Intent(this, MainActivity.class);

            // Using the current time as the request code with FLAG_CANCEL_CURRENT builds a new
            // PendingIntent for each post.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(resource);
            builder.setContentTitle("Speed Master");
            builder.setContentText("Speed: " + NetworkUtils.formatSpeed(delta, 2));
            builder.setChannelId("default_channel_id");
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentIntent(pendingIntent);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above the channel named in setChannelId must exist before notify; it
            // is created once, silent and without vibration.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = nm.getNotificationChannel("default_channel_id");
                if (channel == null) {
                    channel = new NotificationChannel("default_channel_id", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableVibration(false);
                    channel.setSound(null, null);
                    nm.createNotificationChannel(channel);
                }
            }
            // Reusing id 1024 replaces the previous notification instead of adding one, and
            // matches the cancel in onDestroy.
            nm.notify(1024, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

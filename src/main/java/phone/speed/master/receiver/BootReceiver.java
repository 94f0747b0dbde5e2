package phone.speed.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.service.NoticationService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service only while the switch is on, and only below API 26, where a
        // background start is still allowed.
        boolean notificationOn = RatingPrefs.isNotificationOn();
        if (notificationOn && Build.VERSION.SDK_INT < 26) {
            Intent serviceIntent = new Intent(context, NoticationService.class);
            context.startService(serviceIntent);
        }
    }
}

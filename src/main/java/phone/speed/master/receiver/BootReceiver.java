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
        // Start the service only while the prompt flag is set, and only below API 26, where a
        // background start is still allowed.
        boolean showDialog = RatingPrefs.isPromptFlag();
        if (showDialog && Build.VERSION.SDK_INT < 26) {
            Intent serviceIntent = new Intent(context, NoticationService.class);
            context.startService(serviceIntent);
        }
    }
}

/*
 * Keeps the speed notification service in step with connectivity on devices below API 26: each
 * broadcast reads the connection status, stops the service when it is "NOT_CONNECT", and otherwise
 * starts the service again if the notification switch in preferences is on.
 */
package phone.speed.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import phone.speed.master.format.NetworkStatus;
import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.service.NoticationService;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// On API 26 and above the broadcast is ignored.
		if (Build.VERSION.SDK_INT < 26) {
			String status = NetworkStatus.getConnectionStatus(context);
			Log.d("Receiver ", status + "");
			if (status.equals("NOT_CONNECT")) {
				context.stopService(new Intent(context,NoticationService.class));
			} else {
				boolean notificationOn = RatingPrefs.isNotificationOn();
				if (notificationOn) {
					Intent serviceIntent = new Intent(context, NoticationService.class);
					context.startService(serviceIntent);
				}
			}
		}
	}


}

package phone.speed.master.format;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state of the active network, as NetworkChangeReceiver reads it.
 */
public class NetworkStatus {

    /**
     * Returns "NOT_CONNECT" when no network is connected, else "WIFI" on a WiFi network and
     * "MOBILE" on any other.
     */
    public static String getConnectionStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NOT_CONNECT";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}

/*
 * Forwards results sent through a ResultReceiver to one pluggable listener: a sender calls send(),
 * and onReceiveResult passes the code and bundle to the listener set with setListener, or drops
 * them while none is set.
 */
package phone.speed.master.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

public class AppResultReceiver extends ResultReceiver {

    public interface ResultListener {
        void onResult(int resultcode, Bundle bundle);
    }

    private ResultListener listener;

    public AppResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null)
            listener.onResult(resultCode, resultData);
    }
}

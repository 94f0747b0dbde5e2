/*
 * Runs at process start: stores the application singleton, initializes Mobile Ads with the app id
 * from resources, records the first launch time once and, on the first run, starts the
 * notification service. It also holds a static list of SpeedRecord objects shared between screens.
 */
package phone.speed.master;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Date;

import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.model.SpeedRecord;
import phone.speed.master.service.NoticationService;

public class SpeedTest extends Application {

    private static SpeedTest instance;

    /**
     * Null until setAppList is called; lives only in memory and is lost when the process ends.
     */
    private static ArrayList<SpeedRecord> appList;

    public static void setAppList(ArrayList<SpeedRecord> list){
        appList = list;
    }

    public static SpeedTest getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object for anything that runs later in
        // onCreate.
        instance = this;
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        // Record first launch time
        recordFirstLaunch(this);

        // The first run is marked done before the service starts, so later launches do not start
        // it again here.
        if (RatingPrefs.isFirstRun()) {
            RatingPrefs.markFirstRunDone();
            Intent intent = new Intent(getApplicationContext(),
                    NoticationService.class);
            startService(intent);
        }
    }

    public static ArrayList<SpeedRecord> getAppList() {
        return appList;
    }

    private static void recordFirstLaunch(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The contains check keeps the earliest value; the time is stored in milliseconds since
        // the epoch and apply writes it in the background.
        if (!preferences.contains("FIRST_LAUNCH")) {
            preferences.edit().putLong("FIRST_LAUNCH", new Date().getTime()).apply();
        }
    }
}

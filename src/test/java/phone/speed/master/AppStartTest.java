/*
 * Checks what the application and main activity do on start: ad initialisation with the app id, a
 * first-launch time kept in default shared preferences, one start of the speed service, and the
 * views the main screen must contain.
 */
package phone.speed.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.speed.master.service.NoticationService;
import phone.speed.master.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchInitialisesAdsKeepsTimeAndStartsTheSpeedService() throws InterruptedException {
        SpeedTest app = (SpeedTest) RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_id), MobileAds.initializedWith());
        // FIRST_LAUNCH is read with a default of 0, so a positive value shows that onCreate stored
        // a time.
        long firstLaunch = PreferenceManager.getDefaultSharedPreferences(app).getLong("FIRST_LAUNCH", 0);
        assertTrue(firstLaunch > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticationService.class.getName(), started.getComponent().getClassName());

        // a later launch keeps the first time and leaves the service to the switch
        Thread.sleep(2);
        // Calling onCreate again stands for a later launch; the 2 ms sleep before it makes a
        // rewritten time differ from the first, so an overwrite would fail the next assertion.
        app.onCreate();
        assertEquals(firstLaunch, PreferenceManager.getDefaultSharedPreferences(app).getLong("FIRST_LAUNCH", 0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mainScreenShowsToolbarAndTab1() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Start Testing", ((Button) activity.findViewById(R.id.start_btn)).getText().toString());
        // Each id must resolve to a view in the activity's layout.
        for (int id : new int[]{R.id.needle, R.id.cv_data_history, R.id.notiy_on, R.id.cv_rating, R.id.adViewContainer}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}

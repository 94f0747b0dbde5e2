/*
 * Tests a speed run from the Start button: twelve received-byte samples taken every 500 ms, a
 * result dialog with average and top speed, the same average on screen and a row in the history
 * table, and the unit formatting that turns byte counts into text. tick is the only clock: it adds
 * bytes to the running received total and moves the main looper half a second, so each call feeds
 * one sample.
 */
package phone.speed.master.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import phone.speed.master.R;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {
    private int traffic;

    private void tick(int bytes) {
        traffic += bytes;
        ShadowTrafficStats.setTotalRxBytes(traffic);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Dialog runTest(MainActivity activity, int firstBytes, int otherBytes) {
        Button start = activity.findViewById(R.id.start_btn);
        start.performClick();
        assertEquals("testing", start.getText().toString());
        assertFalse(start.isEnabled());
        tick(firstBytes);
        // 100 KB in 500 ms is shown per second
        assertEquals(NetworkUtils.formatSpeed(firstBytes * 2, 2), ((TextView) activity.findViewById(R.id.now_speed)).getText().toString());
        // Eleven more ticks bring the samples to twelve; the extra zero tick gives the run time to
        // finish and reset the button.
        for (int i = 1; i < 12; i++) {
            tick(otherBytes);
        }
        tick(0);
        assertEquals("Start Testing", start.getText().toString());
        assertTrue(start.isEnabled());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startRunsTwelveSamplesThenShowsStoresAndAsksForAnAd() {
        // frames advance only with the clock that the test moves
        ShadowChoreographer.setPaused(true);
        ShadowTrafficStats.setTotalTxBytes(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog result = runTest(activity, 102400, 51200);
        // average 665600 / 12 per 500 ms, shown x2 per second in the dialog, on screen and in the table
        assertEquals("108.33 KB/s", ((TextView) result.findViewById(R.id.tv_dia_avg_speed)).getText().toString());
        // The top sample is the first, 102400 bytes per 500 ms, so 204800 B/s or 200 KB/s.
        assertEquals("200 KB/s", ((TextView) result.findViewById(R.id.tv_dia_max_speed)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("108.33 KB/s", ((TextView) activity.findViewById(R.id.ave_speed)).getText().toString());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("jokedatabase").getPath(), null, 0);
        // Ordered by _id so the first row is the first run's result.
        try (Cursor row = db.query("joketable", new String[]{"avg_speed", "speed", "net_type"}, null, null, null, null, "_id")) {
            assertTrue(row.moveToFirst());
            assertEquals("108.33 KB/s", row.getString(0));
            // 100 KB/s is 102400 B/s, the per-second rate of a 51200-byte sample.
            assertEquals("100 KB/s", row.getString(1));
            assertEquals(NetworkUtils.getNetworkTypeName(activity), row.getString(2));
        }

        ShadowLog.clear();
        result.findViewById(R.id.btn_dia_speed_test_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the again button writes a MainActivity log line that mentions video.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("video")));

        // a second run starts from zero samples and its own top speed
        Dialog second = runTest(activity, 51200, 51200);
        assertEquals("100 KB/s", ((TextView) second.findViewById(R.id.tv_dia_avg_speed)).getText().toString());
        assertEquals("100 KB/s", ((TextView) second.findViewById(R.id.tv_dia_max_speed)).getText().toString());
        // Each run stored its own row, two in all.
        assertEquals(2, db.query("joketable", null, null, null, null, null, null).getCount());
    }

    @Test
    public void speedAndByteUnitsChangeAtEach1024() {
        // Each unit covers values below the next power of 1024: 1023 stays in bytes and 1024
        // becomes 1 KB/s.
        assertEquals("1023 B/s", NetworkUtils.formatSpeed(1023, 0));
        assertEquals("1 KB/s", NetworkUtils.formatSpeed(1024, 2));
        assertEquals("1.5 MB/s", NetworkUtils.formatSpeed(1572864, 1));
        // 1572864 is 1.5 times 1048576; with 0 decimals it is expected as 1, not 2, so extra
        // digits are cut rather than rounded up.
        assertEquals("1 MB/s", NetworkUtils.formatSpeed(1572864, 0));
        assertEquals("2 GB/s", NetworkUtils.formatSpeed(2147483648f, 2));
        assertNull(NetworkUtils.formatSpeed(Float.NaN, 2));

        assertEquals("Not Used", NetworkUtils.formatBytes(0));
        // formatBytes writes no space before the unit and reports 0 as Not Used.
        assertEquals("0.5KB", NetworkUtils.formatBytes(512));
        assertEquals("1.5MB", NetworkUtils.formatBytes(1572864));
        assertEquals("1GB", NetworkUtils.formatBytes(1073741824));
        assertNull(NetworkUtils.formatBytes(-1));

        // toDisplayUnit is expected to give the whole number in the largest unit reached, starting
        // at KB: 1023 bytes gives 0, 1048575 gives 1023, 5242880 gives 5 and 2147483648 gives 2.
        assertEquals(0, NetworkUtils.toDisplayUnit(1023));
        assertEquals(1023, NetworkUtils.toDisplayUnit(1024 * 1024 - 1));
        assertEquals(5, NetworkUtils.toDisplayUnit(5242880));
        assertEquals(2, NetworkUtils.toDisplayUnit(2147483648f));
    }

    @Test
    public void networkTypeNameWithoutANetworkIsNoInternet() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No Internet", NetworkUtils.getNetworkTypeName(context));
    }
}

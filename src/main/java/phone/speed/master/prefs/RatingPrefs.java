/*
 * Keeps rating and notification settings in one SharedPreferences file, which every method fetches
 * again into the static fields. Writes go through apply, which updates the in-memory values at
 * once and saves to disk asynchronously.
 */
package phone.speed.master.prefs;

import android.content.SharedPreferences;

import phone.speed.master.SpeedTest;

public class RatingPrefs {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    public static void setNotificationOn(boolean on) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        editor = prefs.edit();
        editor.putBoolean("f9571a983be9ddfb2b73543ed", on);
        editor.apply();
    }

    public static boolean isRatingStatus() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        return prefs.getBoolean("rating_status", false);
    }

    public static boolean isFirstRun() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        // Defaults to true and becomes false only after markFirstRunDone.
        return prefs.getBoolean("e9ddfb2b73543ed", true);
    }

    public static boolean isNotificationOn() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        // Notifications count as on until setNotificationOn(false) is stored.
        return prefs.getBoolean("f9571a983be9ddfb2b73543ed", true);
    }

    /**
     * The counter starts at 1 when absent, so the prompt is due at 6, 12, 18 and so on; the fifth
     * incrementRatingCount call takes it from 1 to 6. Once markRated has run, this always returns
     * false.
     */
    public static boolean shouldShowRating() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        if (isRatingStatus() || (prefs.getInt("rating", 1) % 6) != 0) {
            return false;
        }
        return true;
    }

    public static void markFirstRunDone() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        editor = prefs.edit();
        editor.putBoolean("e9ddfb2b73543ed", false);
        editor.apply();
    }

    public static void markRated() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        editor = prefs.edit();
        editor.putBoolean("rating_status", true);
        editor.apply();
    }

    public static void incrementRatingCount() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        editor = prefs.edit();
        // Reads the current count with the same default of 1 that shouldShowRating uses, so both
        // agree before the first write.
        editor.putInt("rating", prefs.getInt("rating", 1) + 1);
        editor.apply();
    }

    public static void setDays(int days) {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        editor = prefs.edit();
        editor.putInt("days", days);
        editor.apply();
    }

    public static int getDays() {
        prefs = SpeedTest.getInstance().getSharedPreferences("5de6888fd433", 0);
        // Defaults to 7 days when setDays has never been called.
        return prefs.getInt("days", 7);
    }
}

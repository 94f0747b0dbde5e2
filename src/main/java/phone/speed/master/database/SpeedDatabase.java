/*
 * Stores speed test results as rows in a local SQLite table. The constructor builds a helper from
 * the application context of the SpeedTest singleton. Each insertSpeed call opens the writable
 * database through that helper, which runs onCreate when the database file is first created, then
 * inserts one row.
 */
package phone.speed.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import phone.speed.master.SpeedTest;

public class SpeedDatabase {
    private DatabaseHelper helper;

    public SpeedDatabase() {
        this.helper = new DatabaseHelper(SpeedTest.getInstance().getApplicationContext());
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example if onCreate
     * swallowed a failed CREATE TABLE. Columns not put into the ContentValues stay NULL in the
     * row.
     */
    public long insertSpeed(String data, String avgSpeed, String speed, String netType, String operatorName) {
        Log.d("-------testing -----", "insertData: ");
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // data and operator are skipped when null or empty, while net_type, avg_speed and speed
        // below are skipped only when null, so an empty string is stored for those three.
        if (!TextUtils.isEmpty(data)) {
            contentValues.put("data", data);
        }
        if (netType != null) {
            contentValues.put("net_type", netType);
        }
        if (avgSpeed != null) {
            contentValues.put("avg_speed", avgSpeed);
        }
        if (speed != null) {
            contentValues.put("speed", speed);
        }


        if (!TextUtils.isEmpty(operatorName)) {
            contentValues.put("operator", operatorName);
        }
        contentValues.put("speed_id", android.R.attr.id);
        return db.insert("joketable", null, contentValues);
    }

    /**
     * Opens "jokedatabase" at version 1, so onUpgrade runs only once that number is raised.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        private String tag = DatabaseHelper.class.getSimpleName();

        public DatabaseHelper(Context context) {
            super(context, "jokedatabase", null, 1);
            Log.d(this.tag, "LocalDataBase: ");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                Log.d(this.tag, "onCreate: ");
                // SQLite does not enforce VARCHAR lengths, so 255 does not limit the stored text.
                db.execSQL("CREATE TABLE joketable (_id INTEGER PRIMARY KEY AUTOINCREMENT, speed VARCHAR(" + 255 + "), data VARCHAR(" + 255 + "), avg_speed VARCHAR(" + 255 + "), net_type VARCHAR(" + 255 + "), operator VARCHAR(" + 255 + "), speed_id BLOB);");
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        /**
         * Drops the table and rebuilds it, so every stored row is lost on a version upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                Log.d(this.tag, "onUpgrade: ");
                db.execSQL("DROP TABLE  IF EXISTS joketable");
                onCreate(db);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}

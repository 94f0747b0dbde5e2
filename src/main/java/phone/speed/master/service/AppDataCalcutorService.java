/*
 * Builds a per-day traffic table on the IntentService worker thread, stores it in SpeedTest, and
 * then signals the caller through the ResultReceiver passed in the intent under "receiver".
 */
package phone.speed.master.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import phone.speed.master.SpeedTest;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.model.SpeedRecord;
import phone.speed.master.prefs.RatingPrefs;

public class AppDataCalcutorService extends IntentService {

    private ArrayList<SpeedRecord> records;

    public AppDataCalcutorService() {
        super(AppDataCalcutorService.class.getSimpleName());
    }

    private ArrayList<SpeedRecord> buildRecords() {
        records = new ArrayList<SpeedRecord>();
        SpeedRecord record = new SpeedRecord();
        record.setLabel("Date");
        record.setDownload(-1);
        record.setUpload(-1);
        // A header row labelled "Date" with -1 in both columns opens the list, and the same object
        // is appended again after the days, so getDays() = 3 gives five entries: header, today,
        // yesterday, two days ago, header.
        records.add(record);

        for (int i = 0; i < RatingPrefs.getDays(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -i);
            Date day = calendar.getTime();
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
            String dayText = df.format(day);

            // Date text
            SpeedRecord dayRecord = new SpeedRecord();
            dayRecord.setLabel(dayText);
            // The download column holds mobile traffic and the upload column holds Wi-Fi traffic
            // for day offset i, where 0 is today.
            dayRecord.setDownload(NetworkUtils.getMobileTrafficTotal(i));
            dayRecord.setUpload(NetworkUtils.getWifiTraffic(i));
            records.add(dayRecord);
        }
        records.add(record);
        return records;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        SpeedTest.setAppList(buildRecords());
        // Code 1 with an empty bundle only signals completion; the caller reads the list from
        // SpeedTest, which was set on the line before.
        receiver.send(1, new Bundle());
    }

}

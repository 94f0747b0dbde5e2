/*
 * Polls on the IntentService worker thread for about 31 seconds after each start, checking every
 * 300 ms whether usage-stats access is granted when "checkfor" is 1; once it is, it broadcasts
 * "got_usage_access" and stops itself. The running flag is shared by the loop, sendResultAndStop
 * and onDestroy, and clearing it ends the loop.
 */
package phone.speed.master.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import phone.speed.master.SpeedTest;
import phone.speed.master.format.NetworkUtils;

public class UsageAccessService extends IntentService {
	private boolean running = false;
	private int checkType = 0;

	public UsageAccessService() {
		super("UsageAccessService");
	}

	private void verifyAccess() {
		try {
			if (checkType == 1) {
				boolean usageAllowed = NetworkUtils.hasUsageStatsPermission(SpeedTest.getInstance().getApplicationContext());
				if (usageAllowed) {
					sendResultAndStop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runPolling() {
		try {
			final int timeOut = 31000;
			int countLeft = timeOut;
			while (running) {
				long startTime = System.currentTimeMillis();
				// On the first pass countLeft equals timeOut, so checking starts on the second
				// pass.
				if( countLeft < timeOut) {
					verifyAccess();
				}
				// The sleep aims at a 300 ms period after subtracting the check's own time, with a
				// 10 ms floor when the check overran.
				long sleepDuration = 300 - (System.currentTimeMillis() - startTime);
				try {
					if (sleepDuration > 0)
						Thread.sleep(sleepDuration);
					else
						Thread.sleep(10);
				} catch (Exception e) {
					running = false;
				} finally {
					// 31,000 minus 300 per pass stays non-negative for 103 passes, so the loop
					// ends after the 104th, roughly 31 seconds.
					countLeft -= 300;
					Log.d("syop_time","startRun: " + countLeft);
					if (countLeft < 0)
						running = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendResultAndStop() {
		running = false;
		if (checkType == 1)
			sendBroadcast(new Intent("got_usage_access"));
		else
			sendBroadcast(new Intent("got_dt_permission"));
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		checkType = intent.getIntExtra("checkfor", 0);
		running = true;
		runPolling();
	}
}

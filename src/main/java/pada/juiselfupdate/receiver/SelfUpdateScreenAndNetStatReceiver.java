/*
 * Starts the self-upgrade check when the screen turns on or connectivity changes, but only once
 * the current time has reached next_req_time in the self-update preferences. A missing value reads
 * as 0, so the first such broadcast triggers it.
 */
package pada.juiselfupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import pada.juiselfupdate.SelfUpdateSharedPreference;
import pada.juiselfupdate.SelfUpgrade;

public class SelfUpdateScreenAndNetStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long now = System.currentTimeMillis();
		long next_req_time = SelfUpdateSharedPreference
				.getSharePreference(context).getLong("next_req_time", 0);
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// 超过更新时间间隔就更新
			if (now >= next_req_time) {
				generateService(context);
			}
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (now >= next_req_time) {
				generateService(context);
			}
		}
	}

	/**
	 * 开始自更新检查
	 */
	private void generateService(Context context) {
		SelfUpgrade.getInstance(context).startUpgrade();
	}
	

}

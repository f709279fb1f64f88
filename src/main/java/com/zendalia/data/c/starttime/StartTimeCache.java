/*
 * Remembers the day of year on which a report was last sent, stored in the shared settings file,
 * so a sender can go at most once per calendar day: isNewDay compares today with the stored day,
 * and markSentToday records today.
 */
package com.zendalia.data.c.starttime;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.data.util.Logger2;
import com.zendalia.data.util.Utils;

import java.util.Calendar;

public class StartTimeCache {
	private static final Logger2 logger = Logger2
			.getLogger("HjStartTimeCacheControllor");
	private SharedPreferences prefs = null;
	private Context context = null;
	/**
	 * -1 means never sent. It never equals a real DAY_OF_YEAR (1 to 366), so the first isNewDay
	 * call returns true.
	 */
	private int lastSendDay = -1;
	private static final String startTimeKey = Utils.md5Hex("hj_datasdk_appstarttime".getBytes(), false);

	public StartTimeCache(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		// 读取上次发送时间（日）
		lastSendDay = prefs.getInt("hj_data_day_send_time", -1);
	}

	public boolean isNewDay() {
		Calendar calendar = Calendar.getInstance();
		int now = calendar.get(Calendar.DAY_OF_YEAR);
		// Only the day of year in the default time zone is compared. The year plays no part in the
		// result.
		return now != lastSendDay;
	}

	public void markSentToday() {
		Calendar calendar = Calendar.getInstance();
		lastSendDay = calendar.get(Calendar.DAY_OF_YEAR);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hj_data_day_send_time", lastSendDay);
		editor.commit();
	}
}

/*
 * Stores the host type sent by the server in the shared settings file and reports whether it
 * forces the self server. applyHostType writes the value before it checks it, so isForceSelfServer
 * reads the new value. Only 0 counts as forced, and in that case ApiUrls resets its base URL.
 */
package com.zendalia.data.c.switcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.data.util.ApiUrls;
import com.zendalia.data.util.Logger2;

public class CloudSwitcherController {
	private static final Logger2 logger = Logger2
			.getLogger("HjCloudSwitcherControllor");
	private SharedPreferences prefs = null;
	private Context context;

	public CloudSwitcherController(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences(
				"hj_datasdk_settings", 0);
	}

	/**
	 * 读取控制状态
	 */
	private int readHostType() {
		// The default is 1 when nothing is stored, so isForceSelfServer stays false until the
		// server sends 0.
		return prefs.getInt("hj_host_type", 1);
	}

	public void applyHostType(int nSucc) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hj_host_type", nSucc);
		// The value must be committed first because isForceSelfServer reads the preferences, not a
		// field.
		editor.commit();

		if (isForceSelfServer()) {
			ApiUrls.resetBaseUrl();
			logger.debug("Get Command:Force Using SelfServer!!");
		} else {
			logger.debug("Get Command:Not Force Using SelfServer.");
		}
	}

	public boolean isForceSelfServer() {
		int hostType = readHostType();
		return (hostType == 0);
	}
}

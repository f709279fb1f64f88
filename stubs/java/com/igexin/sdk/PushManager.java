package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Getui's push SDK (com.igexin.sdk.PushManager), which can't be had here: it takes
 * the app's one call and starts no push service.
 */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.i("PushManager", "push stand-in: no push service for " + context.getPackageName());
	}
}

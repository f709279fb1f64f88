/*
 * Lazily created singleton that holds a Handler. The first getInstance call fixes the handler, and
 * later arguments are ignored.
 */
package com.dorrerel.gamecenter;

import android.os.Handler;

public class ZendaliaManager {
	
	private static ZendaliaManager instance;
	private Handler mHandler;
	private String TAG = "ZendaliaManager";

	private ZendaliaManager(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public static ZendaliaManager getInstance(Handler mHandler) {

		if (instance == null) {
			instance = new ZendaliaManager(mHandler);
		}

		return instance;
	}

}

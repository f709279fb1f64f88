package com.dorrerel.gamecenter.ui.widget;

import android.view.View;

/**
 * Holds the listener of NoWifiContinueDownloadDialog's confirm button.
 */
public interface OnWifiClickListener {

	interface NoWifiContinueDownloadListener {
		void NoWifiContinueListener(View v);
	}
}

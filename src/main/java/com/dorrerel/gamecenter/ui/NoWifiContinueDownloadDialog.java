package com.dorrerel.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;

/**
 * The mobile-network question before an existing download goes on; the confirm button calls the
 * NoWifiContinueDownloadListener.
 */
public class NoWifiContinueDownloadDialog extends NoWifiDialog {

	public NoWifiContinueDownloadDialog(Context context, int theme) {
		super(context, theme);
		// PSFManager builds it on the application context, which has no window of its own.
		if (!(context instanceof Activity)) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	public void setNoWifiContinueDownloadListener(final OnWifiClickListener.NoWifiContinueDownloadListener listener) {
		setKnowBtnOnClickListener(new KnowBtnOnClickListener() {
			@Override
			public void onKnowClickListener(View v) {
				listener.NoWifiContinueListener(v);
			}
		});
	}
}

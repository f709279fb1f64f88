package com.dorrerel.gamecenter.ui;

import android.content.Context;
import android.view.View;

import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;

/**
 * The mobile-network question before an existing download goes on; the confirm button calls the
 * NoWifiContinueDownloadListener.
 */
public class NoWifiContinueDownloadDialog extends NoWifiDialog {

	public NoWifiContinueDownloadDialog(Context context, int theme) {
		super(context, theme);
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

package com.dorrerel.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorrerel.gamecenter.R;

/**
 * Asks before a download on a mobile network. The confirm button closes the dialog and calls the
 * listener; cancel only closes it.
 */
public class NoWifiDialog extends Dialog implements View.OnClickListener {

	private KnowBtnOnClickListener mKnowListener;

	public NoWifiDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_hint);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.ok_btn && mKnowListener != null) {
			mKnowListener.onKnowClickListener(v);
		}
	}

	public void setKnowBtnOnClickListener(KnowBtnOnClickListener listener) {
		mKnowListener = listener;
	}

	public interface KnowBtnOnClickListener {
		void onKnowClickListener(View v);
	}
}

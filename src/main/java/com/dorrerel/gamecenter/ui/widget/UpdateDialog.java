package com.dorrerel.gamecenter.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

import pada.juiselfupdate.protocol.Updater;

/**
 * Shows a new version of the game centre (its name and what changed) with an update button and a
 * later button; setListeners says what each does.
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context, Updater.RspUpdate rspUpdate) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_self_update);
		((TextView) findViewById(R.id.update_msg1)).setText(
				context.getString(R.string.update_version_label, rspUpdate.getNewVerName()));
		((TextView) findViewById(R.id.update_msg2)).setText(rspUpdate.getUpdateDesc());
	}

	public void setListeners(View.OnClickListener updateListener, View.OnClickListener cancelListener) {
		findViewById(R.id.ok_btn).setOnClickListener(updateListener);
		findViewById(R.id.cancel_btn).setOnClickListener(cancelListener);
	}
}

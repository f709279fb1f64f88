package com.dorrerel.gamecenter.ui;

import android.content.Context;

import pada.widget.dialog.PadaLoadingDialog;

/**
 * The spinner dialog with a message, shown while the self-update check runs.
 */
public class MyLoginProcessDialog extends PadaLoadingDialog {

	public MyLoginProcessDialog(Context context, String message) {
		super(context, message);
	}
}

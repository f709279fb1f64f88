package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;

import com.dorrerel.gamecenter.R;

import pada.widget.dialog.PadaLoadingDialog;

/**
 * The spinner dialog shown while a comment is sent.
 */
public class UserCommentSubmitDialog extends PadaLoadingDialog {

	public UserCommentSubmitDialog(Context context) {
		super(context, context.getString(R.string.app_user_comment_submiting));
	}
}

/*
 * A dialog that collects a star rating and a comment of at most 150 characters. The caller sets
 * the submit listener and any existing comment info before the dialog is created, because onCreate
 * reads both once while wiring the views. A text watcher trims over-long input and updates a
 * character counter, a rating listener keeps at least one star, and the caller reads the results
 * back through the getters, typically from the submit listener. Cancel only dismisses.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.util.LogUtils;

public class UserCommentDialog extends Dialog {
    public UserCommentDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    /**
     * Existing comment shown for editing; applied only in onCreate, so later calls have no effect
     * on a created dialog.
     */
    private Apps3.UserCommentInfo info = null;
	private Context mContext;
	private TextView mCancelButton;
	private TextView mSubmitButton;
	private RatingBar mRatingBar;
	private EditText mInput;
	private TextView countView;
    private static final int MAX_INPUT_NUMBER = 150;

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Bound to the submit button once in onCreate, so it must be set before the dialog is first
	 * shown.
	 */
	private View.OnClickListener mSubmitListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment_dialog);
		mCancelButton = (TextView) findViewById(R.id.cancel);
		mSubmitButton = (TextView) findViewById(R.id.submit);
		mRatingBar = (RatingBar) findViewById(R.id.app_rating);
		mInput = (EditText) findViewById(R.id.write_comment);
		countView = (TextView) findViewById(R.id.inputNum);
		mCancelButton.setOnClickListener(mListener);
		mSubmitButton.setOnClickListener(mSubmitListener);
		mRatingBar.setOnRatingBarChangeListener(ratingBarlistener);
		mInput.addTextChangedListener(inputWatcher);
		
		// Defaults to five stars, replaced by the stored score when info is present.
		mRatingBar.setRating(5);
		if(info != null) {
			mRatingBar.setRating(info.getUserScore());
			mInput.setText(info.getComments());
		}
	}
	
	@Override
    protected void onStart() {
		LogUtils.e("info.getComments().length: "+mInput.getText().length());
		// Places the cursor after any prefilled text.
		mInput.setSelection(mInput.getText().length());
	    super.onStart();
    }
	
	private TextWatcher inputWatcher  = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Pasting text that reaches 160 characters cuts it to the first 150; the setText
			// re-enters this watcher with exactly 150, which passes untouched.
			if(s.length() > MAX_INPUT_NUMBER) {
				s = s.subSequence(0, MAX_INPUT_NUMBER);
				mInput.setText(s);
				mInput.setSelection(s.length());
			}
			
			// The counter turns red once the limit is reached.
			if(mInput.getText().length() >= MAX_INPUT_NUMBER)
				countView.setTextColor(mContext.getResources().getColor(R.color.red));
			else
				countView.setTextColor(mContext.getResources().getColor(R.color.black_99));
			countView.setText(mContext.getString(R.string.app_user_comment_char_number,s.length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void setSubmitListener(View.OnClickListener l) {
		mSubmitListener = l;
	}

	// A rating of zero is raised back to one star
	private RatingBar.OnRatingBarChangeListener ratingBarlistener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The int cast makes any rating below one count as zero, so a half star is also raised
			// to 1.
			ratingBar.setRating(((int)rating)==0?1f:rating);
		}
	};

	public String getCommentContent() {
		// Trimmed, so whitespace-only input comes back empty.
		return mInput.getText().toString().trim();
	}

	public float getStarRating() {
		return mRatingBar.getRating();
	}

	public void setCommentHint(int rId) {
		// Only valid after onCreate, since mInput is looked up there.
		mInput.setHint(rId);
	}

	public void setUserCommentInfo(Apps3.UserCommentInfo info) {
		this.info = info;
	}
}

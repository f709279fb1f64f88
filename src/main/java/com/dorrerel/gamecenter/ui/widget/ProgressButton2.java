/*
 * A ProgressBar that paints a centred white text label over its bar, showing either a percentage
 * or a fixed action word for a download task. setProgress turns the value into a percentage label
 * and redraws it. setState records a task state and, only when that state changes,
 * changeViewByState either re-applies the stored progress or fills the bar and swaps in a string
 * resource. The progress field is shared between the two paths.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.utils.Logger;

import pada.juidownloadmanager.DownloadTask;

public class ProgressButton2 extends ProgressBar{

	private String TAG = "ProgressButton2";
	Paint mPaint;
	String text = "Install";
	private DownloadTask.TaskState state;
	private int progress = 0;

	/**
	 * Each constructor in the chain calls initText, so this path creates the Paint twice and
	 * keeps the last one.
	 */
	public ProgressButton2(Context context) {
		this(context, null);
		Logger.e(TAG, "struct fuc 1");
		initText();
	}

	public ProgressButton2(Context context, AttributeSet attrs) {
		super(context, attrs, 0, R.style.ProgressButton_Green);
		Logger.e(TAG, "struct fuc 2");
		initText();
	}

	public ProgressButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Logger.e(TAG, "struct fuc 3");
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Float division gives the fraction of the maximum: progress 50 with a maximum of 100
		// yields 0.5, so the label becomes "50.0%"; a maximum of 0 produces Infinity or NaN in the
		// label rather than an exception.
		float progressf = (float) progress / (float) this.getMax();
		setText(String.valueOf(progressf * 100) + "%");
		// Kept so changeViewByState can restore the real value after a state that forced the bar
		// to full.
		this.progress = progress;
		Logger.e(TAG, "setProgress="+progress+"&getMax="+getMax());
		super.setProgress(progress);
		// Forces onDraw to run again so the new label is painted.
		invalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.e(TAG, "draw text="+text);
		Rect rect = new Rect();
		// 得到text绘制范围
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// The text bounds are measured from the baseline origin, so subtracting their centre from
		// the view centre gives the origin that centres the text: width 200 and a bounds centre x
		// of 40 give x = 60.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}

	private void initText() {
		mPaint = new Paint();
		mPaint.setColor(0xffffffff);
	}

	private void setText(String text) {
		this.text = text;
	}

	public void setState(DownloadTask.TaskState state){
        // Repeating the current state does nothing, so a label set by an earlier state stays until
        // the state differs.
        if(this.state!=state) {
            this.state = state;
            changeViewByState();
        }
	}
	
	private void changeViewByState() {
		switch (state) {
		case PREPARING:
			// Active states call this class's setProgress with the stored value, which puts the
			// percentage label back.
			setProgress(progress);
			break;
		case WAITING:
			setProgress(progress);
			break;
		case STARTED:
		case LOADING:
			setProgress(progress);
			break;
		case STOPPED:
		    // Calling super fills the bar without the overriding setProgress replacing the label
		    // with "100.0%", and it leaves the stored progress untouched for a later resume.
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_resume));
			break;
		case SUCCEEDED:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_install));
			break;
		case DELETED:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_redownload));
			 break;
		case INSTALLING:
		     // INSTALLING, NOTSTART and INSTALLED change only the label and leave the bar at its
		     // current level.
		     setText(getContext().getString(R.string.installing));
		     break;
		case FAILED_NETWORK:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_retry));
			break;
		case FAILED_BROKEN:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_redownload));
			break;
		case FAILED_NOEXIST:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_delete));
			break;
		case FAILED_SERVER:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_retry));
			break;
		case FAILED_NOFREESPACE:
		    super.setProgress(getMax());
			setText(getContext().getString(R.string.app_retry));
			break;
		case NOTSTART:
			setText(getContext().getString(R.string.app_download));
			break;
		case INSTALLED:
		    setText(getContext().getString(R.string.app_installed));
			break;
		default:
			break;
		}
	}
}

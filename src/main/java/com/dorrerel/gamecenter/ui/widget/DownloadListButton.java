/*
 * A list-row download button that stores a download task state and repaints itself from it.
 * setState saves the state and then maps it to a background drawable, a label and a text colour;
 * getState returns the last saved value. Unlike the detail-page button, it handles no clicks.
 * Every state it handles sets its own text colour, so a reused row does not carry over the colour
 * of an earlier handled state.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorrerel.gamecenter.R;

import pada.juidownloadmanager.DownloadTask;

public class DownloadListButton extends Button {
    private static final String TAG = "DownLoadButton";

    /**
     * Used for the string and colour lookups in changeBackground.
     */
    private Context mContext = null;

    public DownloadTask.TaskState getState() {
        return state;
    }

    /**
     * The state must not be null, because switching on a null enum inside changeBackground throws
     * NullPointerException.
     */
    public void setState(DownloadTask.TaskState state) {
        this.state = state;
        changeBackground();
    }

    /**
     * Null until setState is first called, so getState returns null before then.
     */
    private DownloadTask.TaskState state;

    public DownloadListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public DownloadListButton(Context context, AttributeSet attrs) {
        // Falls back to the progressButtonStyle theme attribute as the default style.
        this(context, attrs, R.attr.progressButtonStyle);
    }

    public DownloadListButton(Context context) {
        this(context, null);
    }

    /**
     * PREPARING, WAITING, STARTED and LOADING all show the same yellow pause label. STOPPED shows
     * resume and SUCCEEDED shows install, both on blue. Network, server and space failures show
     * retry, broken or deleted files show redownload, and a missing file shows delete in red.
     */
    private void changeBackground() {
        switch (state) {
            case PREPARING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                this.setText(mContext.getString(R.string.app_pause));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case WAITING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                this.setText(mContext.getString(R.string.app_pause));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case STARTED:
            case LOADING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                this.setText(mContext.getString(R.string.app_pause));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case STOPPED:
                this.setBackgroundResource(R.drawable.blue_btn_selector);
                this.setText(mContext.getString(R.string.app_resume));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case SUCCEEDED:
                this.setBackgroundResource(R.drawable.blue_btn_selector);
                this.setText(mContext.getString(R.string.app_install));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case DELETED:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_redownload));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            // INSTALLING uses a transparent background with dark text instead of a coloured
            // button.
            case INSTALLING:
                this.setBackgroundResource(R.color.transparent);
                this.setText(mContext.getString(R.string.installing));
                this.setTextColor(mContext.getResources().getColor(R.color.black_4c));
                break;
            case FAILED_NETWORK:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case FAILED_BROKEN:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_redownload));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case FAILED_NOEXIST:
                this.setBackgroundResource(R.drawable.red_bnt_selector);
                this.setText(mContext.getString(R.string.app_delete));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case FAILED_SERVER:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case FAILED_NOFREESPACE:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            // UPDATE has no case in this switch, so setting it leaves the previous background,
            // label and colour in place.
            case NOTSTART:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_download));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case INSTALLED:
                this.setBackgroundResource(R.drawable.white_bnt_selector);
                this.setText(mContext.getString(R.string.app_installed));
                this.setTextColor(mContext.getResources().getColor(R.color.black_4c));
                break;
        }
    }

}

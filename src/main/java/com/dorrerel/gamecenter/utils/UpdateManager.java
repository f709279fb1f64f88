/*
 * Decides when to ask the self-upgrade library for a newer app version, and shows an update dialog
 * when one is found. getInstance hands out one shared manager that holds a SelfUpgrade and the
 * last update response it received. selfUpdate either reuses that cached response at once, or sets
 * a listener on SelfUpgrade and starts checkUpdate. The listener's checkSuccessed stores the
 * response, records the check time and update type in shared preferences, and posts the dialog
 * through a Handler. silenceCheckSelfUpdate runs the same path without a listener, but only when
 * shouldCheckUpdate allows it from those stored preferences.
 */
package com.dorrerel.gamecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.ui.widget.MUpdateDialog;

import pada.juiselfupdate.SelfUpgrade;
import pada.juiselfupdate.protocol.Updater;

public class UpdateManager {

	/**
	 * Result callbacks for selfUpdate; the three string constants are the messages passed to
	 * onFailed for no update, a server error and a download already in progress.
	 */
	public static interface UpdateListener {
		static String SERVICE_ERROR = "服务器错误，请稍后再试";
		static String NO_UPDATE = "没有更新";
		static String DOWNLOADING = "正在下载中";
		void onSuccessed();
		void onFailed(String err);
	}
	
	private static UpdateManager instance;
	private boolean hasUpdate = false;
	/**
	 * Once non-null, later selfUpdate calls skip the check and show the dialog from this cached
	 * response.
	 */
	private Updater.RspUpdate mRspUpdate;
	
	private final String UPDATE_CHECK_TIME = "UPDATE_TIME";
	private final String UPDATE_TYPE = "UPDATE_TYPE";
	/**
	 * Minimum gap of 60,000 ms (one minute) between silent checks, used by shouldCheckUpdate.
	 */
	private final int UPDATE_TIME_LAP = 60*1000;
	private final int RESET_UPDATE_STATE = 10*60*1000;
	private final boolean NED_DEAL_MUST_UPDATE = true;
	
	private SelfUpgrade selfUpgrade;
	
	private UpdateManager() {
		selfUpgrade = SelfUpgrade.getInstance(App.getAppContext());
	}
	
	public static UpdateManager getInstance() {
		if(instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}
	
	/**
	 * Passes a null listener, so the only visible result is the dialog.
	 */
	public void silenceCheckSelfUpdate(Context cxt) {
		if(shouldCheckUpdate()) {
			selfUpdate(cxt, null);
		}
	} 
	
	public void selfUpdate(final Context cxt, final UpdateListener mFinishListener) {
		// Cached path: the listener hears success before the dialog is shown, and no new check is
		// made.
		if(mRspUpdate != null) {
			if(mFinishListener != null) {
				mFinishListener.onSuccessed();
			}
			MUpdateDialog dialog = new MUpdateDialog(cxt, mRspUpdate);
			dialog.show();
		} else {
			// Built on the calling thread, so the dialog posted from checkSuccessed runs on that
			// thread's looper.
			final Handler handler = new Handler() {};
			// Set before checkUpdate so that the check's result reaches this call's listener and
			// context.
			selfUpgrade.setmUpdateListener(new SelfUpgrade.SelfUpdateListener() {
				@Override
				public void checkUnUpdate(int code) {
					if(mFinishListener != null) {
						mFinishListener.onFailed(UpdateListener.NO_UPDATE);
					}
					setHasUpdate(false);
				}

				@Override
				public void checkSuccessed(Updater.RspUpdate rspUpdate) {
					// an update for the same version is already being downloaded
					if(selfUpgrade.isDownloading() && mRspUpdate != null && mRspUpdate.getNewVerCode()==rspUpdate.getNewVerCode()) {
						if(mFinishListener != null) {
							mFinishListener.onFailed(UpdateListener.DOWNLOADING);
						}
					} else {
						mRspUpdate = rspUpdate;
						if(mFinishListener != null) {
							mFinishListener.onSuccessed();
						}
						
				        // Persists hasUpdate=true and the current time, which restarts the
				        // one-minute window in shouldCheckUpdate, plus the update type read there.
				        setUpdatePreference(true,mRspUpdate.getUpdateType());
						handler.post(new Runnable() {

							@Override
							public void run() {
								MUpdateDialog dialog = new MUpdateDialog(cxt, mRspUpdate);
								// cxt must be an Activity here; the dialog is shown only while it
								// is not finishing.
								if(!((Activity)cxt).isFinishing()) {
									dialog.show();
									
								} 
							}});
					}
					
				}

				@Override
				public void checkError(int code, String message) {
					if(mFinishListener != null) {
						mFinishListener.onFailed(UpdateListener.SERVICE_ERROR);
					}
				}
			});
			selfUpgrade.checkUpdate(true);
		}
	}
	
	public boolean isHasUpdate() {
		return hasUpdate;
	}
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	

    /**
     * Sets the in-memory flag and writes the check time and type; commit writes the preferences
     * synchronously.
     */
    public void setUpdatePreference(boolean hasUpdate,int update_type){
    	this.hasUpdate = hasUpdate;
    	SharedPreferences.Editor editor = App.getSharedPreference().edit();
    	editor.putLong(UPDATE_CHECK_TIME, System.currentTimeMillis());
    	editor.putInt(UPDATE_TYPE, update_type);
    	editor.commit();
    }
	
	
	/**
	 * True only after setUpdatePreference(true, ...) and until checkUnUpdate resets it.
	 */
	public boolean showUpdateIcon() {
		return isHasUpdate();
	}

	private boolean shouldCheckUpdate() {
    	SharedPreferences sp = App.getSharedPreference();
    	int ss = sp.getInt(UPDATE_TYPE, 0);
    	// update type 3 is always checked, regardless of the last check time
    	if ((ss==3)
    			&&NED_DEAL_MUST_UPDATE){
    		return true;
    	}
    	
    	// Reads the same key that setUpdatePreference writes; it is 0 when never stored, so the
    	// first check passes.
    	long lastData = sp.getLong("UPDATE_TIME", 0);
    	long currTime = System.currentTimeMillis();    	
    	// A stored time later than now returns false instead of producing a negative gap.
    	if(currTime <= lastData) {
    		return false;
    	}
    	
    	// Example: last check at 1,000,000 ms and now 1,060,001 gives a gap of 60,001 > 60,000, so
    	// true; a gap of exactly 60,000 gives false.
    	return (currTime - lastData) > UPDATE_TIME_LAP;
    }
}

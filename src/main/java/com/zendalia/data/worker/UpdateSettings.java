/*
 * Keeps three update settings in memory and mirrors them to the private preferences file
 * "hj_datasdk_settings". The single instance is created lazily with double-checked locking on a
 * volatile field. On creation it loads the stored values, falling back to the field defaults. Each
 * setter updates its field and writes it back with a synchronous commit. Only the Context from the
 * first getInstance call is used; later ones are ignored.
 */
package com.zendalia.data.worker;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSettings {
	
	private static volatile UpdateSettings instance = null;
	
	/**
	 * The default is 48 * 60 * 60 * 1000 = 172800000 ms.
	 */
	private long updateFreq = 48 * 60 * 60 * 1000;   //更新频率 (单位毫秒) 默认48小时、
	private float updateProbability = 0.5f;   //更新概率 (0.0-1.0)
	private boolean apiUsed = false;    //更新是否使用了接口
	
	private SharedPreferences prefs = null;
	private Context context = null;
	
	private UpdateSettings(Context context) {
		this.context = context.getApplicationContext();
		loadSettings();
	}
	
	public static UpdateSettings getInstance(Context context) {
		if (instance == null) {
            synchronized (UpdateSettings.class) {
            	if (instance == null) {
            		instance = new UpdateSettings(context);
            	}
            }
		}
		return instance;
	}
	
	private void loadSettings(){
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		updateProbability = prefs.getFloat("hj_newdata_update_probability", 0.5f);
		updateFreq = prefs.getLong("hj_newdata_update_freq", 48 * 60 * 60 * 1000);
		apiUsed = prefs.getBoolean("hj_newdata_update_api_is_used", false);
	}
	
	public long getUpdateFreq() {
		return updateFreq;
	}

	public void setUpdateProbability(float updateProbability) {
		// Out-of-range values such as 1.5 or -0.1 are replaced by 0.5 before being stored, while 0
		// and 1 are kept.
		if(updateProbability > 1.0f || updateProbability < 0){
			updateProbability = 0.5f;
		}
		this.updateProbability = updateProbability;
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat("hj_newdata_update_probability", this.updateProbability);
		edit.commit();
	}

	public void setUpdateFreq(int hour) {
		// The 60L makes the product a long, so large hour counts do not overflow int; 48 hours
		// gives 172800000 ms.
		this.updateFreq = hour * 60L * 60 * 1000;
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("hj_newdata_update_freq", this.updateFreq);
		edit.commit();
	}
	
	public void setApiUsed(boolean used){
		this.apiUsed = used;
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("hj_newdata_update_api_is_used", this.apiUsed);
		edit.commit();
	}
	
	public float getUpdateProbability() {
		return updateProbability;
	}

	public boolean isApiUsed() {
		return apiUsed;
	}
	
}

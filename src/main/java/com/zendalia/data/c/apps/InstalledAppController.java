/*
 * Decides whether an upload of installed-app information may run, using three values kept in the
 * shared settings file: an on/off switch, a minimum interval and the time of the last success. The
 * constructor loads them once into fields. Each setter updates its field and commits it to the
 * file at once, so a new instance sees the same values. shouldRun, the TaskCondition answer, is
 * true only when the switch equals 1 and more than the interval has passed since the last success.
 */
package com.zendalia.data.c.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.data.http.TaskCondition;
import com.zendalia.data.util.Logger2;

/**
 * 此类主要功能:检测当前是否可以上传已安装应用信息。上传需要同时满足：1. 服务器下发的上传开关已打开；
 * 2. 从来没成功上传过，或者距上次成功上传已超过设定间隔（默认24小时）
 */
public class InstalledAppController implements TaskCondition {
	private static final Logger2 logger = Logger2
			.getLogger("HjSendInstalledAppControllor");

	private SharedPreferences prefs = null;
	private Context context = null;
	private int uploadSwitch = 0;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. loadSettings replaces this with the stored value and
	 * falls back to the same default.
	 */
	private long uploadFrequency = 24 * 60 * 60 * 1000;
	private long lastSuccessTime = 0;

	public InstalledAppController(Context context) {
		this.context = context.getApplicationContext();
		loadSettings();
	}

	/**
	 * 加载配置文件，初始化上次成功时间、上传开关、上传频率
	 */
	private void loadSettings() {
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		// 上传总开关，由服务器决定
		uploadSwitch = prefs.getInt("hj_upapps", 0);
		// 两次上传之间的最短间隔
		uploadFrequency = prefs.getLong("hj_upapps_freq", 24 * 60 * 60 * 1000);
		// 上次上传成功的系统时间，单位ms
		lastSuccessTime = prefs.getLong("hj_upapps_succtime", 0);
	}

	/**
	 * 检测是否该上传
	 */
	private boolean checkUploadDue() {
		boolean bRet = false;
		// Only the value 1 opens the switch. Any other stored value, including the default 0,
		// keeps it closed.
		if (uploadSwitch == 1) {
			long now = System.currentTimeMillis();

			// 手机及App内部时间可能会被修改
			if (lastSuccessTime > now) {
				// The stored time is pulled back to now and this call returns false, so the
				// interval starts counting again from the current clock.
				setLastSuccessTime(now);
			} else if (now - lastSuccessTime > uploadFrequency) {
				// The test is strictly greater. With the 24 h default, a success at time t gives
				// true from t + 86,400,001 ms on.
				bRet = true;
			}
		} else {
			logger.info("switcher is closed.");
		}
		return bRet;
	}

	/**
	 * 设置两次上传之间的间隔，单位小时
	 */
	public void setUploadFrequency(int uploadFreqHour) {
		// The 60L makes the product long. For example, 48 hours gives 172,800,000 ms, and 0 hours
		// lets any elapsed millisecond count as due.
		uploadFrequency = uploadFreqHour * 60L * 60 * 1000;
		// Mode 0 is the value of MODE_PRIVATE, so this opens the same file that loadSettings uses.
		prefs = context.getSharedPreferences("hj_datasdk_settings",
				0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("hj_upapps_freq", uploadFrequency);
		editor.commit();
	}

	/**
	 * 设置最近一次成功上传的时间
	 */
	public void setLastSuccessTime(long lastTime) {
		lastSuccessTime = lastTime;
		prefs = context.getSharedPreferences("hj_datasdk_settings",
				0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("hj_upapps_succtime", lastSuccessTime);
		editor.commit();
	}

	@Override
	public boolean shouldRun() {
		return checkUploadDue();
	}

	/**
	 * 设置上传开关
	 */
	public void setUploadSwitch(int flag) {
		uploadSwitch = flag;
		prefs = context.getSharedPreferences("hj_datasdk_settings",
				0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hj_upapps", uploadSwitch);
		editor.commit();
	}
}

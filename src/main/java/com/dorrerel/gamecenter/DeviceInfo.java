/*
 * Records the maker and model, joined by a space, for getMachineName, then calls the inherited
 * getudi; before setDeviceInfo runs, the name is null.
 */
package com.dorrerel.gamecenter;

import android.content.Context;
import android.os.Build;

import pada.juinet.BaseDeviceInfo;

/**
 * 本机信息, App 启动时采集一次
 */
public class DeviceInfo extends BaseDeviceInfo {

	private static String mMachineName;

	public static void setDeviceInfo(Context context) {
		mMachineName = Build.MANUFACTURER + " " + Build.MODEL;
		getudi(context);
	}

	/** 机型, 如 "Google Pixel" */
	public static String getMachineName() {
		return mMachineName;
	}
}

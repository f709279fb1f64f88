package com.dorrerel.gamecenter.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorrerel.gamecenter.App;

public class FileUtils {

	/**
	 * Whether the file is no apk that the system can read (the download manager's own check).
	 */
	public static boolean isApkFileBroken(String apkPath) {
		try {
			PackageInfo pi = App.getAppContext().getPackageManager().getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			return pi == null || pi.applicationInfo == null;
		} catch (OutOfMemoryError e) {
			return false;
		}
	}
}

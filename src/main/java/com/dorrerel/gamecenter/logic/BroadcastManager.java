package com.dorrerel.gamecenter.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorrerel.gamecenter.App;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.JuiDownloadService;

/**
 * Registers the app's receivers on the application context: connectivity changes go to the
 * NetworkMonitorReceiver, packages added and removed go to ApkInstalledManager. Each
 * registerReceiveres is undone by one unregisterReceiveres, so a screen that registers and
 * unregisters leaves the application's own registration in place.
 */
public class BroadcastManager {

	private static BroadcastManager mInstance;

	private final NetworkMonitorReceiver mNetworkMonitor = new NetworkMonitorReceiver();

	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ApkInstalledManager.getInstance(context).onPackageChanged(intent);
		}
	};

	private int mRegisterCount = 0;

	public static synchronized BroadcastManager getInstance() {
		if (mInstance == null) {
			mInstance = new BroadcastManager();
		}
		return mInstance;
	}

	public NetworkMonitorReceiver getNetworkMonitor() {
		return mNetworkMonitor;
	}

	public synchronized void registerReceiveres() {
		if (mRegisterCount++ > 0) {
			return;
		}
		Context context = App.getAppContext();
		// the connectivity broadcast is sticky: the one delivered on registering is no change
		JuiDownloadService.getDownloadManager(context).setFirstConnect(true);
		context.registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		context.registerReceiver(mPackageReceiver, packageFilter);
	}

	public synchronized void unregisterReceiveres() {
		if (mRegisterCount == 0 || --mRegisterCount > 0) {
			return;
		}
		Context context = App.getAppContext();
		context.unregisterReceiver(mNetworkMonitor);
		context.unregisterReceiver(mPackageReceiver);
	}
}

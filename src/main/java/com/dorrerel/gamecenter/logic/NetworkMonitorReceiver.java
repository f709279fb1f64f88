package com.dorrerel.gamecenter.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Vector;

import pada.juidownloadmanager.JuiDownloadService;

/**
 * Receives the connectivity broadcasts (BroadcastManager registers it): the download manager
 * resumes or stops its downloads, then each screen that listens reloads what it needs.
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {

	public interface INetworkStateChangeListener {
		void networkStateChange(Intent intent);
	}

	private final Vector<INetworkStateChangeListener> mListeners = new Vector<INetworkStateChangeListener>();

	public void addNetworkListener(INetworkStateChangeListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeNetworkListener(INetworkStateChangeListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		JuiDownloadService.getDownloadManager(context).onNetworkChanged(intent);
		for (INetworkStateChangeListener listener : new ArrayList<INetworkStateChangeListener>(mListeners)) {
			listener.networkStateChange(intent);
		}
	}
}

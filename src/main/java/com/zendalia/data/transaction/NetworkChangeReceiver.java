/*
 * Receives connectivity broadcasts for a TransactionProxy. When the network is reported available,
 * it tells the proxy's current dispatcher that the connection is back.
 */
package com.zendalia.data.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zendalia.data.http.NetworkUtils;

class NetworkChangeReceiver extends BroadcastReceiver {

	final TransactionProxy proxy;
	
	NetworkChangeReceiver(TransactionProxy proxy) {
		super();
		this.proxy = proxy;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context = context.getApplicationContext();
		// Broadcasts with any other action are ignored.
		if (TextUtils.equals(intent.getAction(),
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Events reported while no network is available are ignored. Only a change to
			// connected reaches the dispatcher.
			if (NetworkUtils.isNetworkAvailable(context)) {
				// Reads proxy.dispatcher on every event, so after release() sets it to null, events
				// are dropped.
				if (proxy.dispatcher != null) {
					proxy.dispatcher.onNetworkConnected();
				}
			}
		}
	}

}

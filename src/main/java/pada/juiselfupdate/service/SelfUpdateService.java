package pada.juiselfupdate.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import pada.juiselfupdate.SelfUpgrade;
import pada.juiselfupdate.receiver.SelfUpdateScreenAndNetStatReceiver;

/**
 * Started by SelfUpdateStartServiceReceiver: makes the background check, and keeps the screen and
 * network receiver registered (the screen-on broadcast reaches only receivers registered at run
 * time), which checks again when next_req_time has come.
 */
public class SelfUpdateService extends Service {

	private SelfUpdateScreenAndNetStatReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new SelfUpdateScreenAndNetStatReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SelfUpgrade.getInstance(this).startUpgrade();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

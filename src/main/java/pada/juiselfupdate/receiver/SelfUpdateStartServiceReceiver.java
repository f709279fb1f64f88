/*
 * Forwards a received broadcast to SelfUpdateService, unless that service is already found
 * running. isServiceRunning asks ActivityManager for at most 100 running services and compares
 * each one's class name with the given fully qualified name.
 */
package pada.juiselfupdate.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import pada.juiselfupdate.service.SelfUpdateService;

public class SelfUpdateStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isServiceRunning(context, "pada.juiselfupdate.service.SelfUpdateService")){
			// The incoming intent is reused and only its target class changes, so its action and
			// extras reach the service.
			intent.setClass(context, SelfUpdateService.class);
			context.startService(intent);
		}
	}

	/** 
	 * 判断service是否正在运行
	 */ 
	public static boolean isServiceRunning(Context context,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A service beyond the first 100 returned is never seen, so it would be reported as not
		// running.
		List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (runningServiceInfo.service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	

}

/*
 * Reports whether the active network, as ConnectivityManager sees it, is connected.
 */
package pada.juinet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络接入点工具 */
public class APNUtil {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
		// No active network gives null; a network that is still connecting counts as unavailable.
		return netWorkInfo != null && netWorkInfo.isConnected();
	}
}

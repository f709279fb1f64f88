package pada.util;

import android.util.Log;

/**
 * The pada libraries' logger: one tag, the message only.
 */
public class LogUtils {
	private static final String TAG = "pada";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

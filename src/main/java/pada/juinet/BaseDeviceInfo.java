/*
 * Gives the device an id: a random UUID that is made once, kept in private shared preferences and
 * cached in a static field for the rest of the process.
 */
package pada.juinet;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** 设备信息 */
public class BaseDeviceInfo {

	private static final String PREFS_NAME = "juinet_device";
	private static final String KEY_UDI = "udi";

	private static String mUdi;

	/**
	 * 设备唯一标识: 首次调用时生成并保存, 以后一直不变
	 */
	public static synchronized String getudi(Context context) {
		if (mUdi == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mUdi = prefs.getString(KEY_UDI, null);
			if (mUdi == null) {
				mUdi = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is on disk before it is returned; the
				// synchronized method stops two threads from making two different ids.
				prefs.edit().putString(KEY_UDI, mUdi).commit();
			}
		}
		return mUdi;
	}
}

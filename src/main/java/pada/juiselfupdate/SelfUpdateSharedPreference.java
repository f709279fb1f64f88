package pada.juiselfupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The self-update's own preferences: next_req_time, the earliest time of the next background check.
 */
public class SelfUpdateSharedPreference {
	private static final String NAME = "juiselfupdate";

	public static SharedPreferences getSharePreference(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}

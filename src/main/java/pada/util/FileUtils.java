package pada.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * The launcher's shortcuts of the app.
 */
public class FileUtils {
	private static final Uri LAUNCHER_FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

	/**
	 * How many shortcuts named appName the launcher holds; 0 where the launcher doesn't tell.
	 */
	public static int hasShortcutByAppName(Context context, String appName) {
		Cursor c = context.getContentResolver().query(LAUNCHER_FAVORITES, new String[] { "title" }, "title=?",
				new String[] { appName }, null);
		if (c == null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Asks the launcher for a shortcut to the package's launcher activity.
	 */
	public static void addShortCut(int iconRes, String appName, String pkgName, Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager().getLaunchIntentForPackage(pkgName));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
	}
}

package pada.juidownloadmanager.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import pada.juidownloader.util.LogFileUtils;

/**
 * Where downloads are kept: on the external storage while it is mounted, else in the app's own
 * files.
 */
public class JuiDownloadStorageUtils {

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes free on the volume that getStorePath picks.
     */
    public static long getAvailableStorageSize() {
        File root = isExternalStorageMounted() ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory();
        return root.getUsableSpace();
    }

    /**
     * The folder subDir (which starts and ends with '/') under the storage root.
     */
    public static String getStorePath(Context context, String subDir) {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getPath() + subDir;
        }
        return context.getFilesDir().getPath() + subDir;
    }

    /**
     * The last path segment of url, without its query and from suffix on, in lower case.
     */
    public static String decodeUrl2FileName(String url, String suffix) {
        return LogFileUtils.decodeUrl2FileName(url, suffix);
    }
}

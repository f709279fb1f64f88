package pada.juidownloadmanager.utils;

import java.util.Locale;

public class JuiDownloadStringUtils {

    /**
     * A size in bytes for people: 1258291 gives "1.2MB", 2048 gives "2.0KB", 512 gives "512B".
     */
    public static String byteToString(long size) {
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
        } else if (size >= 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return size + "B";
    }
}

package pada.juidownloadmanager.utils;

import java.util.Locale;

public class JuiDownloadDateUtils {

    /**
     * A number of seconds as hours, minutes and seconds: 3725 gives "01:02:05".
     */
    public static String remainTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

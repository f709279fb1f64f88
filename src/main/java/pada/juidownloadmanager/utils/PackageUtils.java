package pada.juidownloadmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

import pada.juidownloadmanager.DownloadTask;

public class PackageUtils {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Hands the apk to the system installer. The task stays INSTALLING until the package arrives
     * (ApkInstalledManager) or the next batchUpdateTasksState.
     */
    public static void install(Context context, String apkPath, DownloadTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the package is installed with at least the version code minVerCode.
     */
    public static boolean checkApkInstall(Context context, String packageName, int minVerCode) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= minVerCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

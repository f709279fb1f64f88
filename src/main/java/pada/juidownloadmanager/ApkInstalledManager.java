package pada.juidownloadmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zendalia.data.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import pada.juidownloadmanager.entry.LocalAppVerInfo;

/**
 * The apps installed on the device, read from the PackageManager by loadApps and kept up to date
 * by the package broadcasts (onPackageChanged).
 */
public class ApkInstalledManager {

    public interface InstallFinishListener {
        /**
         * A package was installed; task is its download task, or null if the app did not come
         * through the download manager.
         */
        void apkInstallFinish(DownloadTask task);
    }

    private static ApkInstalledManager mInstance;
    private final Context mContext;
    private final Map<String, PackageInfo> mInstalledApps = new ConcurrentHashMap<String, PackageInfo>();
    private final Vector<InstallFinishListener> mListeners = new Vector<InstallFinishListener>();
    // delete the downloaded apk once its package is installed
    private boolean bDeletePackage;

    private ApkInstalledManager(Context context) {
        mContext = context;
    }

    public static synchronized ApkInstalledManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApkInstalledManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void loadApps() {
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        mInstalledApps.clear();
        for (PackageInfo info : packages) {
            mInstalledApps.put(info.packageName, info);
        }
    }

    public void setDeletePackage(boolean deletePackage) {
        bDeletePackage = deletePackage;
    }

    public void addInstallListener(InstallFinishListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeInstallListener(InstallFinishListener listener) {
        mListeners.remove(listener);
    }

    public boolean isApkLocalInstalled(String packageName) {
        return packageName != null && mInstalledApps.containsKey(packageName);
    }

    /**
     * The class name of the package's launcher activity, or null if it has none.
     */
    public String getFirstClassNameByPackageName(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        return (intent == null || intent.getComponent() == null) ? null : intent.getComponent().getClassName();
    }

    public String getInstallVersionNameByPackageName(String packageName) {
        PackageInfo info = mInstalledApps.get(packageName);
        return info == null ? null : info.versionName;
    }

    public List<LocalAppVerInfo> getLocalAppsUpdateInfo() {
        List<LocalAppVerInfo> list = new ArrayList<LocalAppVerInfo>();
        for (PackageInfo info : mInstalledApps.values()) {
            String signCode = (info.signatures != null && info.signatures.length > 0)
                    ? Utils.md5Hex(info.signatures[0].toByteArray(), false) : "";
            list.add(new LocalAppVerInfo(info.packageName, signCode,
                    info.versionName == null ? "" : info.versionName, info.versionCode));
        }
        return list;
    }

    /**
     * A package was added or removed (Intent.ACTION_PACKAGE_ADDED / ACTION_PACKAGE_REMOVED, with
     * the package in the data). An added package ends its download task: the apk is deleted if the
     * setting says so, the task leaves the download list, and the listeners are told of it as
     * installed, so that its buttons show 打开.
     */
    public void onPackageChanged(Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            mInstalledApps.remove(packageName);
            return;
        }
        try {
            mInstalledApps.put(packageName,
                    mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        ApkDownloadManager downloadManager = JuiDownloadService.getDownloadManager(mContext);
        DownloadTask task = downloadManager.getDownloadTaskByPackageName(packageName);
        if (task != null) {
            if (bDeletePackage && task.getFileSavePath() != null) {
                new File(task.getFileSavePath()).delete();
            }
            downloadManager.removeDownloadTask(packageName);
            task.setState(DownloadTask.TaskState.INSTALLED);
        }
        for (InstallFinishListener listener : new ArrayList<InstallFinishListener>(mListeners)) {
            listener.apkInstallFinish(task);
        }
    }
}

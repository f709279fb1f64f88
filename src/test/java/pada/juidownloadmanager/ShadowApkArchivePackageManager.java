package pada.juidownloadmanager;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric reads an apk file for real (getPackageArchiveInfo), but not its signatures: the
 * native zip calls of StrictJarFile are missing, so any call that asks for them gets null. This
 * reads the apk without them, so that the app's broken-file check tells a real apk from a broken
 * file. Set for every test in robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowApkArchivePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        return super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
    }
}

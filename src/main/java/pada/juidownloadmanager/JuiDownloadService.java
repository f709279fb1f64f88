package pada.juidownloadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process running as a service while the download manager works, so that
 * downloads go on when no screen of the app is shown.
 */
public class JuiDownloadService extends Service {

    /**
     * Starts the service (again, if it is running: that does nothing) and gives the download
     * manager, which keeps the application's context.
     */
    public static ApkDownloadManager getDownloadManager(Context context) {
        context.startService(new Intent(context, JuiDownloadService.class));
        return ApkDownloadManager.getInstance(context.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

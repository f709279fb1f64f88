package pada.juidownloadmanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread that installs, one apk after the other, apart from ThreadTask's jobs.
 */
public class SilentInstallThreadTask {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void postTask(Runnable task) {
        sExecutor.execute(task);
    }
}
